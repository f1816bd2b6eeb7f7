/*
 * Declares the backend's HTTP endpoints for Retrofit 1, which builds an implementation from these
 * annotations. Each method returns its response type directly, so a call blocks the calling thread
 * until the request completes. Every request carries the apiId and apiPassword headers. Calls on
 * /app/users/me name the user with the userName and sessionKey headers;
 * UserSessionStore.getSessionKey reads that key from a saved UserSessionResponse, the type
 * postUserSession and putUserSession return. Some calls add userPassword or otp headers. postUser,
 * postUserSession and the calls with the user name in the path send no session key.
 */
package za.co.elrora.android.vida.model;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

import za.co.elrora.android.vida.model.dto.ChangePinResponse;
import za.co.elrora.android.vida.model.dto.GenericResponse;
import za.co.elrora.android.vida.model.dto.GetCouponsResponse;
import za.co.elrora.android.vida.model.dto.GetUserGiftResponse;
import za.co.elrora.android.vida.model.dto.GetUserMessagesResponse;
import za.co.elrora.android.vida.model.dto.Gift;
import za.co.elrora.android.vida.model.dto.Password;
import za.co.elrora.android.vida.model.dto.PostCouponResponse;
import za.co.elrora.android.vida.model.dto.PostPinOtp;
import za.co.elrora.android.vida.model.dto.PostUserGiftResponse;
import za.co.elrora.android.vida.model.dto.StoresResponse;
import za.co.elrora.android.vida.model.dto.User;
import za.co.elrora.android.vida.model.dto.UserCouponCampaignsResponse;
import za.co.elrora.android.vida.model.dto.UserKeyResponse;
import za.co.elrora.android.vida.model.dto.UserResponse;
import za.co.elrora.android.vida.model.dto.UserSessionResponse;
import za.co.elrora.android.vida.model.dto.UserTokenResponse;
import za.co.elrora.android.vida.model.dto.UserTransactionResponse;
import za.co.elrora.android.vida.model.dto.VidaMessage;
import za.co.elrora.android.vida.model.dto.VidaToken;

public interface VidaApi {

    /**
     * Returns the signed-in user's profile as a UserResponse, the type UserSessionStore.saveUser
     * and migrateUserData accept.
     */
    @GET("/app/users/me")
    UserResponse getUser(
            @Header("apiId") String apiId,
            @Header("apiPassword") String apiPassword,
            @Header("userName") String userName,
            @Header("sessionKey") String sessionKey);

    /**
     * The two putUser overloads share one path; the second only adds an otp header, so the same
     * update can be sent with or without it.
     */
    @PUT("/app/users/me")
    UserResponse putUser(
            @Header("apiId") String apiId,
            @Header("apiPassword") String apiPassword,
            @Header("userName") String userName,
            @Header("sessionKey") String sessionKey,
            @Body User userRequest);

    @PUT("/app/users/me")
    UserResponse putUser(
            @Header("apiId") String apiId,
            @Header("apiPassword") String apiPassword,
            @Header("userName") String userName,
            @Header("sessionKey") String sessionKey,
            @Header("otp") String otp,
            @Body User userRequest);

    /**
     * Creates a user with only the API credentials: no userName or sessionKey header is sent.
     */
    @POST("/app/users")
    UserResponse postUser(
            @Header("apiId") String apiId,
            @Header("apiPassword") String apiPassword,
            @Body User userRequest);

    /**
     * UserSessionStore caches this response per user and reads its numUnreadMessages field for the
     * unread count.
     */
    @GET("/app/users/me/messages")
    GetUserMessagesResponse getUserMessages(
            @Header("apiId") String apiId,
            @Header("apiPassword") String apiPassword,
            @Header("userName") String userName,
            @Header("sessionKey") String sessionKey);

    @Headers("content-type:application/json")
    @PUT("/app/users/me/messages/{id}")
    GenericResponse putMessage(
            @Header("apiId") String apiId,
            @Header("apiPassword") String apiPassword,
            @Header("userName") String userName,
            @Header("sessionKey") String sessionKey,
            @Path("id") String id,
            @Body VidaMessage vidaMessage);

    @DELETE("/app/users/me/messages/{id}")
    @Headers("content-type:application/json")
    GenericResponse deleteMessage(
            @Header("apiId") String apiId,
            @Header("apiPassword") String apiPassword,
            @Header("userName") String userName,
            @Header("sessionKey") String sessionKey,
            @Path("id") String id);

    /**
     * The cardId argument fills the storeId query parameter. UserSessionStore.saveVouchers caches
     * the response per user.
     */
    @GET("/app/users/me/campaigns")
    UserCouponCampaignsResponse getUserCouponCampaigns(
            @Header("apiId") String apiId,
            @Header("apiPassword") String apiPassword,
            @Header("userName") String userName,
            @Header("sessionKey") String sessionKey,
            @Query("storeId") String cardId);

    /**
     * Needs the userPassword header as well as the session, and sends the VidaToken as the body.
     */
    @POST("/app/users/me/token")
    UserTokenResponse postUserToken(
            @Header("apiId") String apiId,
            @Header("apiPassword") String apiPassword,
            @Header("userName") String userName,
            @Header("sessionKey") String sessionKey,
            @Header("userPassword") String userPassword,
            @Body VidaToken payload);

    /**
     * Opens a session from user name and password alone; no sessionKey header is sent because this
     * call produces one.
     */
    @Headers("content-type:application/json")
    @POST("/app/users/me/session")
    UserSessionResponse postUserSession(
            @Header("apiId") String apiId,
            @Header("apiPassword") String apiPassword,
            @Header("userName") String userName,
            @Header("userPassword") String userPassword);

    /**
     * Identified by the current session key, with no body; the server's GenericResponse reports
     * the result.
     */
    @DELETE("/app/users/me/session")
    @Headers("content-type:application/json")
    GenericResponse deleteUserSession(
            @Header("apiId") String apiId,
            @Header("apiPassword") String apiPassword,
            @Header("userName") String userName,
            @Header("sessionKey") String sessionKey
    );

    /**
     * A PUT on the session path with the current key returns a UserSessionResponse, the type
     * UserSessionStore.saveSession stores.
     */
    @Headers("content-type:application/json")
    @PUT("/app/users/me/session")
    UserSessionResponse putUserSession(
            @Header("apiId") String apiId,
            @Header("apiPassword") String apiPassword,
            @Header("userName") String userName,
            @Header("sessionKey") String sessionKey
    );

    /**
     * Fetches one transaction by the id in the path; the list call below takes paging and
     * filtering as query strings.
     */
    @GET("/app/users/me/transactions/{id}")
    UserTransactionResponse getUserTransaction(
            @Header("apiId") String apiId,
            @Header("apiPassword") String apiPassword,
            @Header("userName") String userName,
            @Header("sessionKey") String sessionKey,
            @Path("id") String id
    );

    /**
     * pageSize, orderDirection and state are passed as strings in the query. The response type
     * matches what UserSessionStore.saveTransactions caches.
     */
    @GET("/app/users/me/transactions")
    UserTransactionResponse getUserTransactions(
            @Header("apiId") String apiId,
            @Header("apiPassword") String apiPassword,
            @Header("userName") String userName,
            @Header("sessionKey") String sessionKey,
            @Query("pageSize") String pageSize,
            @Query("orderDirection") String orderDirection,
            @Query("state") String state
    );

    /**
     * UserSessionStore.saveGifts caches this response per user, with a timestamp checked by
     * isGiftsFresh.
     */
    @GET("/app/users/me/gifts")
    GetUserGiftResponse getUserGiftCampaigns(
            @Header("apiId") String apiId,
            @Header("apiPassword") String apiPassword,
            @Header("userName") String userName,
            @Header("sessionKey") String sessionKey
    );

    /**
     * Like postUserToken, this needs userPassword in addition to the session headers; the Gift
     * goes in the body.
     */
    @POST("/app/users/me/gifts")
    PostUserGiftResponse postUserGift(
            @Header("apiId") String apiId,
            @Header("apiPassword") String apiPassword,
            @Header("userName") String userName,
            @Header("sessionKey") String sessionKey,
            @Header("userPassword") String userPassword,
            @Body Gift gift
    );

    /**
     * The two getOtp overloads differ in verb and path. This POST uses the session and puts a
     * mobile number in the path; the GET below has no session and puts both user name and otp in
     * the path.
     */
    @Headers("content-type:application/json")
    @POST("/app/users/me/otp/{mobilenumber}")
    GenericResponse getOtp(
            @Header("apiId") String apiId,
            @Header("apiPassword") String apiPassword,
            @Header("userName") String userName,
            @Header("sessionKey") String sessionKey,
            @Path("mobilenumber") String mobilenumber
    );

    @GET("/app/users/{username}/otp/{otp}")
    GenericResponse getOtp(
            @Header("apiId") String apiId,
            @Header("apiPassword") String apiPassword,
            @Path("username") String userName,
            @Path("otp") String otp
    );

    /**
     * Sends the userPassword, sessionKey and otp headers together, with the reset flag as a query
     * parameter and the new Password as the body.
     */
    @Headers("content-type:application/json")
    @PUT("/app/users/me/password")
    ChangePinResponse changePassword(
            @Header("apiId") String apiId,
            @Header("apiPassword") String apiPassword,
            @Header("userName") String userName,
            @Header("userPassword") String userPassword,
            @Header("sessionKey") String sessionKey,
            @Header("otp") String otp,
            @Query("reset") boolean reset,
            @Body Password password);

    /**
     * The cardId argument fills the campaignId query parameter; the result is cached globally by
     * UserSessionStore.saveStores.
     */
    @GET("/app/stores")
    StoresResponse getStores(
            @Header("apiId") String apiId,
            @Header("apiPassword") String apiPassword,
            @Header("userName") String userName,
            @Header("sessionKey") String sessionKey,
            @Query("campaignId") String cardId,
            @Query("pageSize") String pageSize);

    /**
     * cardId and couponId fill the campaignId and couponId query parameters.
     */
    @GET("/app/users/me/coupons")
    GetCouponsResponse getCoupons(
            @Header("apiId") String apiId,
            @Header("apiPassword") String apiPassword,
            @Header("userName") String userName,
            @Header("sessionKey") String sessionKey,
            @Query("campaignId") String cardId,
            @Query("couponId") String couponId);

    /**
     * Sends no body; the campaign is named only by the campaignId query parameter.
     */
    @Headers("content-type:application/json")
    @POST("/app/users/me/coupons")
    PostCouponResponse postCoupon(
            @Header("apiId") String apiId,
            @Header("apiPassword") String apiPassword,
            @Header("userName") String userName,
            @Header("sessionKey") String sessionKey,
            @Query("campaignId") String campaignId);

    /**
     * The OTP and PIN calls here put the user name in the path and need no session key.
     */
    @Headers("content-type:application/json")
    @POST("/app/users/{username}/otp/mobilenumber")
    GenericResponse postMobileOtp(
            @Header("apiId") String apiId,
            @Header("apiPassword") String apiPassword,
            @Path("username") String userName);

    @Headers("content-type:application/json")
    @POST("/app/users/{username}/otp/pin")
    PostPinOtp postPinOtp(
            @Header("apiId") String apiId,
            @Header("apiPassword") String apiPassword,
            @Path("username") String userName);

    /**
     * The UserKeyResponse returned here is what UserSessionStore.saveKey stores; its key is then
     * used by saveCard to encrypt the card.
     */
    @Headers("content-type:application/json")
    @POST("/app/users/me/key")
    UserKeyResponse postUserKey(
            @Header("apiId") String apiId,
            @Header("apiPassword") String apiPassword,
            @Header("userName") String userName,
            @Header("sessionKey") String sessionKey
    );

}
