/*
 * Wraps the app's remote calls in synchronous methods that catch every RetrofitError. Each method
 * calls the Retrofit-built VidaApi with the app id and shared password from resources; calls that
 * need a session also send the user name and session key held in UserSessionStore. A failed call
 * becomes a response object holding either the server's parsed error body or a made-up
 * VidaResponse with httpCode 0 and a localized message, so callers read result.response the same
 * way whether or not the call went through. Login methods write the session into the store, and
 * the later session calls send whatever a prior login stored there. Refresh methods skip the
 * network when the store says its cache is fresh; otherwise they save what arrives, and some then
 * broadcast a local intent. Each method that gets past its freshness or session check ends by
 * calling trackRequest, which sends the outcome, duration and HTTP code to two analytics trackers.
 */
package za.co.elrora.android.vida.model;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.analytics.HitBuilders;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

import za.co.elrora.android.vida.R;
import za.co.elrora.android.vida.model.dto.ChangePinResponse;
import za.co.elrora.android.vida.model.dto.Coupon;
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
import za.co.elrora.android.vida.model.dto.VidaResponse;
import za.co.elrora.android.vida.model.dto.VidaToken;
import za.co.elrora.androidutils.DimensionUtils;
import za.co.elrora.android.vida.util.ErrorLogger;

/**
 * This class is the main API manager. It makes the calls to the
 * API and tracks each of them.
 *
 */
public class ApiManager {
    /**
     * Retrofit proxy for VidaApi, built once in the constructor and shared by every method. Each
     * of its calls returns the parsed body directly and throws RetrofitError on a network failure
     * or a non-success HTTP status, which is why every call site below sits in a try with a
     * RetrofitError catch.
     */
    private final VidaApi api;

    /**
     * Supplies the resource strings (api id, shared password, error messages, intent actions), the
     * UserSessionStore that holds session state between calls, both analytics trackers, and the
     * context that LocalBroadcastManager needs.
     */
    private final VidaApplication application;

    /**
     * The Retrofit adapter is built once per manager. Full request logging is on only for tablets
     * in debuggable builds, and the endpoint comes from resources, so a build can point elsewhere
     * without code changes.
     */
    ApiManager(VidaApplication context) {

        // setting up retrofit
        RestAdapter restAdapter = new RestAdapter.Builder()

            .setLogLevel(DimensionUtils.isTablet(context) && DimensionUtils.isAnalyticsDisabled(context) ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)

            .setEndpoint(context.getString(R.string.api_endpoint))

            .build();
        // create builds the VidaApi implementation from the adapter configured above, so the
        // endpoint and log level stay fixed for this manager's lifetime; changing either needs a
        // new ApiManager.
        api = restAdapter.create(VidaApi.class);
        application = context;

    }

    /**
     * Helper method that makes a call to server for getting user session.
     * It first checks if all the required user session info is available and
     * if its available it tries to fetch user session from api.
     *
     * @return UserSessionResponse if a session is stored, otherwise null
     */
    public UserSessionResponse loginWithSession() {
        // The flag turns true only after the request, the save and the broadcast have all
        // finished, so trackRequest reports "Success" only when the whole renewal went through.
        boolean isRequestSuccessful = false;
        // Taken before the store lookup and the request, so the tracked duration covers the
        // request plus saving and broadcasting; a start at 1000 ms with tracking at 1350 ms
        // records 350.
        final long requestTime = System.currentTimeMillis();

        final UserSessionStore store = application.getUserStore();
        // Stays null when no session is stored, and is then returned as null, so callers of this
        // method have to check for null before reading response.
        UserSessionResponse result = null;
        if (store.hasUserSession()) {
            try {
                // Renews the session with the saved user name and session key. The reply replaces
                // the stored session before the loyalty-updated broadcast goes out, so receivers
                // of that intent read the renewed data.
                result = api.putUserSession(getApiId(), getSha1Password(), store.getUserName(), store.getSessionKey());
                store.saveSession(result);
                LocalBroadcastManager.getInstance(application).sendBroadcast(new Intent(application.getString(R.string.loyalty_updated_intent)));
                isRequestSuccessful = true;
            } catch (RetrofitError error) {
                // On failure, the server's error body, if readable, is parsed into the same
                // response type so its httpCode and message reach the caller; the store is left
                // untouched, so the previous session stays saved.
                result = (UserSessionResponse) error.getBodyAs(UserSessionResponse.class);
                // Null here means no body could be read, as when the device is offline. A made-up
                // VidaResponse with httpCode 0 and the no-connection message takes its place;
                // httpCode 0 is what this class uses whenever no server status is available.
                if (result == null) {
                    result = new UserSessionResponse();
                    result.response = new VidaResponse();

                    // creating vida response
                    result.response.httpCode = 0;
                    result.response.message = application.getString(R.string.no_connection);
                }
            }
            // Sits inside the session check, so a missing session sends nothing and tracks
            // nothing.
            trackRequest(isRequestSuccessful, System.currentTimeMillis() - requestTime, "loginWithSessionKey", result.response.httpCode);
        }
        return result;
    }

    /**
     * Returns sha1 password to be sent in API
     * requests
     *
     * @return sha1 password
     */
    private String getSha1Password() {
        // Returns the sha1_password string resource as it stands; nothing is computed on the
        // device. Every call sends it as the second argument, after the api id.
        return application.getString(R.string.sha1_password);
    }

    /**
     * Returns api id to be sent in api requests
     *
     * @return api id
     */
    private String getApiId() {
        // Returns the api_id string resource; every call to VidaApi sends it as the first
        // argument.
        return application.getString(R.string.api_id);
    }

    /**
     * Makes call to the API to fetch information on
     * user cards and user information.
     *
     * Before the call is made the password is first
     * encoded.
     *
     * @param userName user name or mobile number
     * @param pinOrOtp pin or otp password
     * @return UserSessionResponse containing user and card info
     */
    public UserSessionResponse loginWithPassword(String userName, String pinOrOtp) {
        boolean isRequestSuccessful = false;
        final long requestTime = System.currentTimeMillis();

        // The store is written only on the success path, so a failed or rejected login leaves any
        // earlier session and user name in place.
        final UserSessionStore store = application.getUserStore();
        UserSessionResponse result;
        try {
            // The pin or otp goes through DimensionUtils.encodePassword before sending, never as
            // typed. The checked NoSuchAlgorithmException and UnsupportedEncodingException from
            // that call are handled below, and when either is thrown no request is made.
            result = api.postUserSession(getApiId(), getSha1Password(), userName, DimensionUtils.encodePassword(pinOrOtp));
            store.saveSession(result);
            // Stores the user name exactly as the caller passed it; loginWithSession and every
            // session-based method later send store.getUserName(), so they all send this same
            // string.
            store.setUserName(userName);
            isRequestSuccessful = true;
        } catch (RetrofitError error) {
            result = (UserSessionResponse) error.getBodyAs(UserSessionResponse.class);
            if (result == null) {
                result = new UserSessionResponse();
                result.response = new VidaResponse();

                // creating vida response
                result.response.httpCode = 0;
                result.response.message = application.getString(R.string.no_connection);
            }
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            result = new UserSessionResponse();
            result.response = new VidaResponse();

            // creating vida response
            result.response.httpCode = 0;
            result.response.message = application.getString(R.string.unexpected_error);
        }

        // a 401 with code 2007 is reported as 200
        if (result.response.httpCode == 401 && result.response.code == 2007) {
            result.response.httpCode = 200;
        }

        trackRequest(isRequestSuccessful, System.currentTimeMillis() - requestTime, "loginWithPassword", result.response.httpCode);

        return result;
    }

    /**
     * Used as a registration call to register new user
     *
     * @param user user with all information to be sent to
     *             the server
     * @return UserResponse containing user information and
     * the state of the request
     */
    public UserResponse register(User user) {

        boolean isRequestSuccessful = false;
        final long requestTime = System.currentTimeMillis();

        UserResponse result;
        try {
            // Replaces the plain password on the caller's own User object with its encoded form
            // before the request. Afterwards the object holds the encoded value even if the
            // request fails, and passing the same object to register again would encode that value
            // a second time.
            user.password = DimensionUtils.encodePassword(user.password);
            // Nothing is written to the store on success, so registering leaves no session behind;
            // session-based methods keep sending whatever the store held before.
            result = api.postUser(getApiId(), getSha1Password(), user);
            isRequestSuccessful = true;
        } catch (RetrofitError error) {
            result = (UserResponse) error.getBodyAs(UserResponse.class);
            if (result == null) {
                result = new UserResponse();
                result.response = new VidaResponse();

                // creating vida response
                result.response.httpCode = 0;
                result.response.message = application.getString(R.string.no_connection);
            }
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            result = new UserResponse();
            result.response = new VidaResponse();

            // creating vida response
            result.response.httpCode = 0;
            result.response.message = application.getString(R.string.unexpected_error);
        }

        trackRequest(isRequestSuccessful, System.currentTimeMillis() - requestTime, "register", result.response.httpCode);

        return result;
    }

    /**
     * Sends the otp to the user's mobile number
     *
     * @param user user object containing his details
     * @return GenericResponse with code of 200 if successful
     */
    public GenericResponse sendOtp(User user) {

        boolean isRequestSuccessful = false;
        final long requestTime = System.currentTimeMillis();

        GenericResponse result;
        try {
            // Only the mobile number from the User is sent, with no user name or session key, so
            // this needs no stored session.
            result = api.postMobileOtp(getApiId(), getSha1Password(), user.mobileNumber);
            isRequestSuccessful = true;
        } catch (RetrofitError error) {
            result = (GenericResponse) error.getBodyAs(GenericResponse.class);
            if (result == null) {
                result = new GenericResponse();
                result.response = new VidaResponse();

                // creating vida response
                result.response.httpCode = 0;
                result.response.message = application.getString(R.string.no_connection);
            }
        }
        trackRequest(isRequestSuccessful, System.currentTimeMillis() - requestTime, "sendOtp", result.response.httpCode);

        return result;
    }

    /**
     * Gets otp for the user's mobile number.
     *
     * @param user user object to get his mobile number
     * @param command command sent with the request
     * @return GenericResponse with the state of the request
     */
    public GenericResponse getOtp(User user, String command) {

        boolean isRequestSuccessful = false;
        final long requestTime = System.currentTimeMillis();

        GenericResponse result;
        try {
            // The command string is passed through unchanged. This overload takes no session,
            // unlike the one getUpdateDetailsOtp uses with the stored user name and session key.
            result = api.getOtp(getApiId(), getSha1Password(), user.mobileNumber, command);
            isRequestSuccessful = true;
        } catch (RetrofitError error) {
            result = (GenericResponse) error.getBodyAs(GenericResponse.class);
            if (result == null) {
                result = new GenericResponse();
                result.response = new VidaResponse();

                // creating vida response
                result.response.httpCode = 0;
                result.response.message = application.getString(R.string.no_connection);
            }
        }

        trackRequest(isRequestSuccessful, System.currentTimeMillis() - requestTime, "getOtp", result.response.httpCode);
        return result;
    }

    /**
     * Fetches user messages if they are stale
     */
    public void getMessages() {
        // Returns nothing: fetched messages reach the rest of the app only through the store and
        // the broadcast. When the store reports them fresh, no request is made and nothing is
        // tracked.
        final long requestTime = System.currentTimeMillis();
        final UserSessionStore store = application.getUserStore();
        // only fetch when the cached messages are stale
        if (!store.isMessagesFresh()) {
            try {
                GetUserMessagesResponse result = api.getUserMessages(
                    getApiId(),
                    getSha1Password(),
                    store.getUserName(),
                    store.getSessionKey());

                // Messages are saved before the broadcast, so receivers read the new ones.
                store.saveMessages(result);
                LocalBroadcastManager.getInstance(application).sendBroadcast(new Intent(application.getString(R.string.message_updated_intent)));

                // Tracked after saving and broadcasting, with the server's own httpCode as the
                // label.
                trackRequest(true, System.currentTimeMillis() - requestTime, "getMessages", result.response.httpCode);
            } catch (RetrofitError error) {
                // On failure the cached messages are kept and no broadcast is sent, so nothing
                // notifies listeners.
                GetUserMessagesResponse result = (GetUserMessagesResponse) error.getBodyAs(GetUserMessagesResponse.class);
                if (result == null) {
                    result = new GetUserMessagesResponse();
                    result.response = new VidaResponse();

                    // creating vida response
                    result.response.httpCode = 0;
                    result.response.message = application.getString(R.string.no_connection);
                }
                trackRequest(false, System.currentTimeMillis() - requestTime, "getMessages", result.response.httpCode);
            }
        }
    }

    /**
     * Fetches user vouchers if they are stale
     * */
    public void getVouchers() {
        // Like getMessages, returns nothing and does no work when the store reports the vouchers
        // fresh.
        final long requestTime = System.currentTimeMillis();
        final UserSessionStore store = application.getUserStore();
        // only fetch when the cached vouchers are stale
        if (!store.isVouchersFresh()) {
            try {
                // The final campaign argument is null here, whereas getUserVouchers sends a
                // campaign id through the same call and caches nothing.
                UserCouponCampaignsResponse result = api.getUserCouponCampaigns(
                    getApiId(),
                    getSha1Password(),
                    store.getUserName(),
                    store.getSessionKey(),
                    null);

                store.saveVouchers(result);
                // Uses the same message_updated_intent action as getMessages and getUserDetails,
                // so a receiver of that action cannot tell which of the three caches changed.
                LocalBroadcastManager.getInstance(application).sendBroadcast(new Intent(application.getString(R.string.message_updated_intent)));

                trackRequest(true, System.currentTimeMillis() - requestTime, "getVouchers", result.response.httpCode);
            } catch (RetrofitError error) {
                UserCouponCampaignsResponse result = (UserCouponCampaignsResponse) error.getBodyAs(UserCouponCampaignsResponse.class);
                if (result == null) {
                    result = new UserCouponCampaignsResponse();
                    result.response = new VidaResponse();

                    // creating vida response
                    result.response.httpCode = 0;
                    result.response.message = application.getString(R.string.no_connection);
                }

                trackRequest(false, System.currentTimeMillis() - requestTime, "getVouchers", result.response.httpCode);
            }
        }
    }

    /**
     * Gets the user transactions ordered descending if they are stale.
     * */
    public void getTransactions() {
        final long requestTime = System.currentTimeMillis();
        final UserSessionStore store = application.getUserStore();
        // only fetch when the cached transactions are stale
        if (!store.isTransactionsFresh()) {
            try {
                // The trailing literals are the same on every refresh, so each refresh asks the
                // server for the same query and only the stored session varies.
                UserTransactionResponse result = api.getUserTransactions(
                    getApiId(),
                    getSha1Password(),
                    store.getUserName(),
                    store.getSessionKey(), "10000", "DESC", "S");

                // Saved with no broadcast, unlike messages and vouchers, so no receiver is told
                // that the transactions changed.
                application.getUserStore().saveTransactions(result);

                trackRequest(true, System.currentTimeMillis() - requestTime, "getTransactions", result.response.httpCode);
            } catch (RetrofitError error) {
                UserTransactionResponse result = (UserTransactionResponse) error.getBodyAs(UserTransactionResponse.class);
                if (result == null) {
                    result = new UserTransactionResponse();
                    result.response = new VidaResponse();

                    // creating vida response
                    result.response.httpCode = 0;
                    result.response.message = application.getString(R.string.no_connection);
                }

                trackRequest(false, System.currentTimeMillis() - requestTime, "getTransactions", result.response.httpCode);
            }
        }
    }

    /**
     * Get stores
     * */
    public StoresResponse getStores(long dateTime) {
        // Returns the response to the caller and caches nothing, unlike updateStores, which calls
        // the same endpoint and saves the result.
        final long requestTime = System.currentTimeMillis();
        final UserSessionStore store = application.getUserStore();
        boolean isSuccess = false;
        StoresResponse result;
        try {
            // The caller's dateTime is sent as its decimal string, so 42 becomes "42"; the final
            // "10000" matches what updateStores sends.
            result = api.getStores(getApiId(),
                getSha1Password(),
                store.getUserName(),
                store.getSessionKey(),
                String.valueOf(dateTime),
                "10000");
            isSuccess = true;
        } catch (RetrofitError error) {
            result = (StoresResponse) error.getBodyAs(StoresResponse.class);
            if (result == null) {
                result = new StoresResponse();
                result.response = new VidaResponse();

                // creating vida response
                result.response.httpCode = 0;
                result.response.message = application.getString(R.string.no_connection);
            }
        }

        trackRequest(isSuccess, System.currentTimeMillis() - requestTime, "getStores", result.response.httpCode);

        return result;
    }

    /**
     * Fetches stores and caches them if they are stale
     * */
    public void updateStores() {
        final long requestTime = System.currentTimeMillis();
        final UserSessionStore store = application.getUserStore();
        // only fetch when the cached stores are stale
        if (!store.isStoresFresh()) {
            try {
                // Sends null where getStores sends the caller's dateTime, and tracks under the
                // same "getStores" action, so analytics cannot separate the two methods.
                StoresResponse result = api.getStores(getApiId(),
                    getSha1Password(),
                    store.getUserName(),
                    store.getSessionKey(),
                    null,
                    "10000");

                store.saveStores(result);

                // Stores are saved before tracking.
                trackRequest(true, System.currentTimeMillis() - requestTime, "getStores", result.response.httpCode);
            } catch (RetrofitError error) {
                StoresResponse result = (StoresResponse) error.getBodyAs(StoresResponse.class);
                if (result == null) {
                    result = new StoresResponse();
                    result.response = new VidaResponse();

                    // creating vida response
                    result.response.httpCode = 0;
                    result.response.message = application.getString(R.string.no_connection);
                }

                trackRequest(false, System.currentTimeMillis() - requestTime, "getStores", result.response.httpCode);
            }
        }
    }

    /**
     * Used to logout the user and removes the
     * current session.
     *
     * @return GenericResponse indicating if logout
     * was successful
     */
    public GenericResponse logout() {
        boolean isRequestSuccessful = false;
        final long requestTime = System.currentTimeMillis();

        GenericResponse result;
        UserSessionStore store = application.getUserStore();
        try {
            // The session is cleared only after the logout call returns without throwing. On any
            // RetrofitError the stored user name and session key remain, so loginWithSession still
            // finds a session afterwards.
            result = api.deleteUserSession(getApiId(), getSha1Password(), store.getUserName(), store.getSessionKey());
            store.clearSession();
            isRequestSuccessful = true;
        } catch (RetrofitError error) {
            result = (GenericResponse) error.getBodyAs(GenericResponse.class);
            if (result == null) {
                result = new GenericResponse();
                result.response = new VidaResponse();

                // creating vida response
                result.response.httpCode = 0;
                result.response.message = application.getString(R.string.no_connection);
            }
        }
        trackRequest(isRequestSuccessful, System.currentTimeMillis() - requestTime, "logout", result.response.httpCode);
        return result;
    }

    /**
     * Get user details
     * */
    public UserResponse getUserDetails() {
        final long requestTime = System.currentTimeMillis();
        final UserSessionStore store = application.getUserStore();
        boolean isSuccess = false;
        UserResponse result;
        try {
            // A successful reply is cached with saveUser and announced with message_updated_intent
            // before the flag is set; errors change nothing in the store.
            result = api.getUser(getApiId(),
                getSha1Password(),
                store.getUserName(),
                store.getSessionKey());

            // we have the user response cache it
            store.saveUser(result);

            // notifies any view listening to the intent
            LocalBroadcastManager.getInstance(application).sendBroadcast(new Intent(application.getString(R.string.message_updated_intent)));
            isSuccess = true;
        } catch (RetrofitError error) {
            result = (UserResponse) error.getBodyAs(UserResponse.class);
            if (result == null) {
                result = new UserResponse();
                result.response = new VidaResponse();

                // creating vida response
                result.response.httpCode = 0;
                result.response.message = application.getString(R.string.no_connection);
            }
        }

        trackRequest(isSuccess, System.currentTimeMillis() - requestTime, "getUserDetails", result.response.httpCode);

        return result;
    }

    /**
     * Sets user details.
     *
     * @param user user object with all the user details fields updated
     */
    public UserResponse setUserDetails(User user) {
        final long requestTime = System.currentTimeMillis();
        final UserSessionStore store = application.getUserStore();

        boolean isSuccess = false;
        UserResponse result;
        try {
            result = api.putUser(getApiId(),
                getSha1Password(),
                store.getUserName(),
                store.getSessionKey(),
                user);
            isSuccess = true;
        } catch (RetrofitError error) {
            result = (UserResponse) error.getBodyAs(UserResponse.class);
            if (result == null) {
                result = new UserResponse();
                result.response = new VidaResponse();

                // creating vida response
                result.response.httpCode = 0;
                result.response.message = application.getString(R.string.no_connection);
            }
        }

        // Caching depends on the httpCode inside the response rather than on isSuccess. A made-up
        // or parsed failure (0, or an error status) is never saved, and neither is a reply from
        // the success path whose body reports another code. getUserDetails, by contrast, saves
        // every reply that did not throw.
        if (result.response.httpCode == 200) {
            store.saveUser(result);
        }

        trackRequest(isSuccess, System.currentTimeMillis() - requestTime, "setUserDetails", result.response.httpCode);
        return result;
    }

    /**
     * Reset user password
     *
     * @param currentPassword current password text
     * @param newPasswordTxt new password text
     * */
    public ChangePinResponse resetPassword(String currentPassword, String newPasswordTxt) {
        final long requestTime = System.currentTimeMillis();
        final UserSessionStore store = application.getUserStore();
        boolean isSuccess = false;
        ChangePinResponse result;
        try {
            // Both the new and the current password are encoded before the request, so a failure
            // encoding either one means no request is made.
            Password newPassword = new Password(DimensionUtils.encodePassword(newPasswordTxt));
            // Of the three methods that use changePassword, only this one sends the encoded
            // current password, along with the session key, no otp and false. resetPasswordInApp
            // sends no current password, the session key and true. resetPasswordWithOtp sends
            // neither a current password nor a session key, but the otp and true.
            result = api.changePassword(getApiId(),
                getSha1Password(),
                store.getUserName(),
                DimensionUtils.encodePassword(currentPassword),
                store.getSessionKey(),
                null,
                false,
                newPassword);
            isSuccess = true;
        } catch (RetrofitError error) {
            result = (ChangePinResponse) error.getBodyAs(ChangePinResponse.class);
            if (result == null) {
                result = new ChangePinResponse();
                result.response = new VidaResponse();

                // creating vida response
                result.response.httpCode = 0;
                result.response.message = application.getString(R.string.no_connection);
            }
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            result = new ChangePinResponse();
            result.response = new VidaResponse();

            // creating vida response
            result.response.httpCode = 0;
            result.response.message = application.getString(R.string.unexpected_error);
        }

        // None of the three password methods write to the store, so the cached session stays as it
        // was after a change.
        trackRequest(isSuccess, System.currentTimeMillis() - requestTime, "resetPassword", result.response.httpCode);

        return result;
    }

    /**
     * Reset user password from within the app
     *
     * @param newPasswordTxt new password text
     */
    public ChangePinResponse resetPasswordInApp(String newPasswordTxt) {
        final long requestTime = System.currentTimeMillis();
        final UserSessionStore store = application.getUserStore();
        boolean isSuccess = false;
        ChangePinResponse result;
        try {
            // Only the new password is encoded; the current-password slot is null, and the stored
            // user name and session key go with the request.
            Password newPassword = new Password(DimensionUtils.encodePassword(newPasswordTxt));
            result = api.changePassword(getApiId(),
                getSha1Password(),
                store.getUserName(),
                null,
                store.getSessionKey(),
                null,
                true,
                newPassword);
            isSuccess = true;

        } catch (RetrofitError error) {
            result = (ChangePinResponse) error.getBodyAs(ChangePinResponse.class);
            if (result == null) {
                result = new ChangePinResponse();
                result.response = new VidaResponse();

                // creating vida response
                result.response.httpCode = 0;
                result.response.message = application.getString(R.string.no_connection);

            }
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            result = new ChangePinResponse();
            result.response = new VidaResponse();

            // creating vida response
            result.response.httpCode = 0;
            result.response.message = application.getString(R.string.no_connection);
        }
        trackRequest(isSuccess, System.currentTimeMillis() - requestTime, "resetPasswordInApp", result.response.httpCode);

        return result;
    }

    /**
     * Makes call to the api to fetch an otp to send to
     * user to be able to reset their password.
     *
     * @param mobileNumber user mobile number
     */
    public PostPinOtp sendForgotPasswordOtp(String mobileNumber) {

        boolean isSuccess = false;
        final long requestTime = System.currentTimeMillis();

        PostPinOtp result;
        try {
            // Sends just the caller's mobile number, with no stored user name or session key, so
            // it needs no login.
            result = api.postPinOtp(getApiId(), getSha1Password(), mobileNumber);

            isSuccess = true;
        } catch (RetrofitError error) {
            result = (PostPinOtp) error.getBodyAs(PostPinOtp.class);
            if (result == null) {
                result = new PostPinOtp();
                result.response = new VidaResponse();

                // creating vida response
                result.response.httpCode = 0;
                result.response.message = application.getString(R.string.no_connection);

            }
        }

        trackRequest(isSuccess, System.currentTimeMillis() - requestTime, "sendForgotPasswordOtp", result.response.httpCode);
        return result;
    }

    /**
     * Reset user password when they forgot their password
     * */
    public ChangePinResponse resetPasswordWithOtp(String userName, String otp, String newPassword) {
        final long requestTime = System.currentTimeMillis();
        boolean isSuccessful = false;
        ChangePinResponse result;
        try {
            Password password = new Password(DimensionUtils.encodePassword(newPassword));
            // The user name comes from the caller rather than the store and the session key is
            // null, so this runs without a stored session. The otp is sent as given, without
            // encoding, while the new password is encoded.
            result = api.changePassword(getApiId(),
                getSha1Password(),
                userName,
                null,
                null,
                otp,
                true,
                password);
            isSuccessful = true;
        } catch (RetrofitError error) {
            result = (ChangePinResponse) error.getBodyAs(ChangePinResponse.class);
            if (result == null) {
                result = new ChangePinResponse();
                result.response = new VidaResponse();

                // creating vida response
                result.response.httpCode = 0;
                result.response.message = application.getString(R.string.no_connection);
            }
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            result = new ChangePinResponse();
            result.response = new VidaResponse();

            // creating vida response
            result.response.httpCode = 0;
            result.response.message = application.getString(R.string.unexpected_error);
        }

        trackRequest(isSuccessful, System.currentTimeMillis() - requestTime, "resetPasswordWithOtp", result.response.httpCode);

        return result;
    }

    /**
     * Method to get WiCode
     *
     * @return UserTokenResponse with the state of the request
     */
    public UserTokenResponse getWiCode(VidaToken token, String pinTxt) {
        final long requestTime = System.currentTimeMillis();
        final UserSessionStore store = application.getUserStore();

        boolean isSuccess = false;
        UserTokenResponse result;
        try {
            // A null pin is passed on as null instead of being encoded; any other pin is encoded
            // first, and only then can NoSuchAlgorithmException or UnsupportedEncodingException
            // arise. So null sends null, while "1234" sends encodePassword("1234").
            String pin = pinTxt != null ? DimensionUtils.encodePassword(pinTxt) : null;
            result = api.postUserToken(
                getApiId(),
                getSha1Password(),
                store.getUserName(),
                store.getSessionKey(),
                pin,
                token);
            isSuccess = true;
        } catch (RetrofitError error) {
            result = (UserTokenResponse) error.getBodyAs(UserTokenResponse.class);
            if (result == null) {
                result = new UserTokenResponse();
                result.response = new VidaResponse();

                // creating vida response
                result.response.httpCode = 0;
                result.response.message = application.getString(R.string.no_connection);

            }
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            result = new UserTokenResponse();
            result.response = new VidaResponse();

            // creating vida response
            result.response.httpCode = 0;
            result.response.message = application.getString(R.string.no_connection);
        }
        trackRequest(isSuccess, System.currentTimeMillis() - requestTime, "getWiCode", result.response.httpCode);
        return result;
    }


    /**
     * Used to update a message
     *
     * @param message contains the message that needs to be updated
     * @return Response indicating if the call was successful
     */
    public GenericResponse updateMessage(VidaMessage message) {

        final long requestTime = System.currentTimeMillis();
        final UserSessionStore store = application.getUserStore();

        boolean isSuccess = false;
        GenericResponse result;
        try {
            // The message id is turned into its decimal string and sent along with the whole
            // message object. The cached message list is not updated here, so it changes only on a
            // later getMessages refresh, when the store finds the cache stale.
            result = api.putMessage(
                getApiId(),
                getSha1Password(),
                store.getUserName(),
                store.getSessionKey(),
                String.valueOf(message.id),
                message);
            isSuccess = true;
        } catch (RetrofitError error) {
            result = (GenericResponse) error.getBodyAs(GenericResponse.class);
            if (result == null) {
                result = new GenericResponse();
                result.response = new VidaResponse();

                // creating vida response
                result.response.httpCode = 0;
                result.response.message = application.getString(R.string.no_connection);

            }
        }

        trackRequest(isSuccess, System.currentTimeMillis() - requestTime, "updateMessage", result.response.httpCode);

        return result;
    }


    /**
     * Used to delete a message
     *
     * @param messageId the message id that needs to be deleted
     * @return Response indicating if the call was successful
     */
    public GenericResponse deleteMessage(long messageId) {

        final long requestTime = System.currentTimeMillis();
        final UserSessionStore store = application.getUserStore();

        boolean isSuccess = false;
        GenericResponse result;
        try {
            // Uses the same id conversion as updateMessage, so 17 becomes "17". The cached
            // messages are not touched, so the deleted message remains in the store after this
            // call.
            result = api.deleteMessage(
                getApiId(),
                getSha1Password(),
                store.getUserName(),
                store.getSessionKey(),
                String.valueOf(messageId));
            isSuccess = true;
        } catch (RetrofitError error) {
            result = (GenericResponse) error.getBodyAs(GenericResponse.class);
            if (result == null) {
                result = new GenericResponse();
                result.response = new VidaResponse();

                // creating vida response
                result.response.httpCode = 0;
                result.response.message = application.getString(R.string.no_connection);

            }
        }

        trackRequest(isSuccess, System.currentTimeMillis() - requestTime, "deleteMessage", result.response.httpCode);

        return result;
    }

    /**
     * Used to get gift campaigns
     *
     */
    public void getGifts() {
        // When the store reports the gifts fresh, no request is made, nothing is saved and nothing
        // is tracked.
        final long requestTime = System.currentTimeMillis();
        final UserSessionStore store = application.getUserStore();
        // only fetch when the cached gifts are stale
        if (!store.isGiftsFresh()) {
            try {
                GetUserGiftResponse result =  api.getUserGiftCampaigns(
                    getApiId(),
                    getSha1Password(),
                    store.getUserName(),
                    store.getSessionKey());

                // Here tracking runs before saving, the reverse of the other refresh methods, and
                // no broadcast follows the save.
                trackRequest(true, System.currentTimeMillis() - requestTime, "getGifts", result.response.httpCode);
                store.saveGifts(result);
            } catch (RetrofitError error) {
                GetUserGiftResponse result = (GetUserGiftResponse) error.getBodyAs(GetUserGiftResponse.class);
                if (result == null) {
                    result = new GetUserGiftResponse();
                    result.response = new VidaResponse();

                    // creating vida response
                    result.response.httpCode = 0;
                    result.response.message = application.getString(R.string.no_connection);
                }

                trackRequest(false, System.currentTimeMillis() - requestTime, "getGifts", result.response.httpCode);
            }
        }
    }

    /**
     * Receive otp to allow the user to modify their details.
     *
     * @return GenericResponse with the state of the request
     */
    public GenericResponse getUpdateDetailsOtp(User user) {
        final long requestTime = System.currentTimeMillis();
        final UserSessionStore store = application.getUserStore();

        boolean isSuccess = false;
        GenericResponse result;
        try {
            // Uses the session overload of getOtp: the stored user name and session key, plus the
            // mobile number taken from the caller's User.
            result = api.getOtp(getApiId(),
                getSha1Password(),
                store.getUserName(),
                store.getSessionKey(),
                user.mobileNumber);
            isSuccess = true;
        } catch (RetrofitError error) {
            result = (GenericResponse) error.getBodyAs(GenericResponse.class);
            if (result == null) {
                result = new GenericResponse();
                result.response = new VidaResponse();

                // creating vida response
                result.response.httpCode = 0;
                result.response.message = application.getString(R.string.no_connection);
            }
        }

        trackRequest(isSuccess, System.currentTimeMillis() - requestTime, "getUpdateDetailsOtp", result.response.httpCode);
        return result;
    }

    /**
     * Used to set the user details with otp.
     *
     * @param user user object with all the user details fields updated
     */
    public UserResponse setUserDetailsWithCode(User user, String code) {
        final long requestTime = System.currentTimeMillis();
        final UserSessionStore store = application.getUserStore();

        boolean isSuccess = false;
        UserResponse result;
        try {
            result = api.putUser(getApiId(),
                getSha1Password(),
                store.getUserName(),
                store.getSessionKey(),
                code,
                user);

            if (result.response.httpCode == 200) {
                // On 200 the store runs migrateUserData rather than the saveUser that
                // setUserDetails uses. This check sits inside the try, so a RetrofitError never
                // reaches it.
                store.migrateUserData(result);
            }

            isSuccess = true;
        } catch (RetrofitError error) {
            result = (UserResponse) error.getBodyAs(UserResponse.class);
            if (result == null) {
                result = new UserResponse();
                result.response = new VidaResponse();

                // creating vida response
                result.response.httpCode = 0;
                result.response.message = application.getString(R.string.no_connection);
            }
        }

        // Tracked under "setUserDetails", the same action name as setUserDetails, so analytics
        // does not tell the two apart.
        trackRequest(isSuccess, System.currentTimeMillis() - requestTime, "setUserDetails", result.response.httpCode);
        return result;
    }


    /**
     * get the key required to generate barcode.
     */
    public UserKeyResponse getKey() {


        boolean isRequestSuccessful = false;
        final long requestTime = System.currentTimeMillis();

        final UserSessionStore store = application.getUserStore();
        UserKeyResponse result;
        try {
            // saveKey runs only when postUserKey returns without throwing; on failure any earlier
            // key in the store stays.
            result = api.postUserKey(getApiId(), getSha1Password(), store.getUserName(), store.getSessionKey());
            store.saveKey(result);
            isRequestSuccessful = true;
        } catch (RetrofitError error) {
            result = (UserKeyResponse) error.getBodyAs(UserKeyResponse.class);
            if (result == null) {
                result = new UserKeyResponse();
                result.response = new VidaResponse();

                // creating vida response
                result.response.httpCode = 0;
                result.response.message = application.getString(R.string.no_connection);
            }
        }

        trackRequest(isRequestSuccessful, System.currentTimeMillis() - requestTime, "getKey", result.response.httpCode);
        return result;
    }

    /**
     * Gets transaction information by the transaction id
     * */
    public UserTransactionResponse getTransaction(long transactionId) {
        final long requestTime = System.currentTimeMillis();
        final UserSessionStore store = application.getUserStore();
        boolean isSuccess = false;
        UserTransactionResponse result;
        try {
            // The transaction id is sent as its decimal string; nothing is cached, so the reply
            // goes only to the caller.
            result = api.getUserTransaction(getApiId(),
                getSha1Password(),
                store.getUserName(),
                store.getSessionKey(),
                String.valueOf(transactionId));
            isSuccess = true;
        } catch (RetrofitError error) {
            result = (UserTransactionResponse) error.getBodyAs(UserTransactionResponse.class);
            if (result == null) {
                result = new UserTransactionResponse();
                result.response = new VidaResponse();

                // creating vida response
                result.response.httpCode = 0;
                result.response.message = application.getString(R.string.no_connection);
            }
        }

        trackRequest(isSuccess, System.currentTimeMillis() - requestTime, "getTransaction", result.response.httpCode);

        return result;
    }

    /**
     * Makes call to get vouchers by the campaign id
     * */
    public UserCouponCampaignsResponse getUserVouchers(long campaignId) {
        final long requestTime = System.currentTimeMillis();
        final UserSessionStore store = application.getUserStore();
        boolean isSuccess = false;
        UserCouponCampaignsResponse result;
        try {
            // The same endpoint as getVouchers, but with the campaign id as a decimal string; the
            // reply is returned and not saved.
            result = api.getUserCouponCampaigns(getApiId(),
                getSha1Password(),
                store.getUserName(),
                store.getSessionKey(),
                String.valueOf(campaignId));
            isSuccess = true;
        } catch (RetrofitError error) {
            result = (UserCouponCampaignsResponse) error.getBodyAs(UserCouponCampaignsResponse.class);
            if (result == null) {
                result = new UserCouponCampaignsResponse();
                result.response = new VidaResponse();

                // creating vida response
                result.response.httpCode = 0;
                result.response.message = application.getString(R.string.no_connection);
            }
        }

        // Tracked as "getVouchers", the same action the cache refresh uses.
        trackRequest(isSuccess, System.currentTimeMillis() - requestTime, "getVouchers", result.response.httpCode);

        return result;
    }

    /**
     * Buys gift
     * */
    public PostUserGiftResponse buyGift(String pinTxt, Gift gift) {
        final long requestTime = System.currentTimeMillis();

        final UserSessionStore store = application.getUserStore();
        boolean isSuccess = false;
        PostUserGiftResponse result;
        try {
            // Same pin rule as getWiCode: null stays null, and anything else is encoded before the
            // gift is posted.
            String pin = pinTxt != null ? DimensionUtils.encodePassword(pinTxt) : null;
            result = api.postUserGift(getApiId(),
                getSha1Password(),
                store.getUserName(),
                store.getSessionKey(),
                pin,
                gift);
            isSuccess = true;
        } catch (RetrofitError error) {
            result = (PostUserGiftResponse) error.getBodyAs(PostUserGiftResponse.class);
            if (result == null) {
                result = new PostUserGiftResponse();
                result.response = new VidaResponse();

                // creating vida response
                result.response.httpCode = 0;
                result.response.message = application.getString(R.string.no_connection);
            }
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            result = new PostUserGiftResponse();
            result.response = new VidaResponse();

            // creating vida response
            result.response.httpCode = 0;
            result.response.message = application.getString(R.string.no_connection);
        }

        trackRequest(isSuccess, System.currentTimeMillis() - requestTime, "buyGift", result.response.httpCode);

        return result;
    }

    /**
     * Method that checks if wicode exists, if it doesn't it gets
     * a new wicode.
     *
     * We call getCoupons, and of the coupons that are not redeemed
     * we keep the one with the earliest expiry date. If there are no
     * such coupons we call postCoupon to get a new coupon
     *
     * @param voucherId to get wicode
     * */
    public PostCouponResponse getVoucherWicode(long voucherId) {
        // helper variables
        final long requestTime = System.currentTimeMillis();
        final UserSessionStore store = application.getUserStore();
        boolean isSuccess = false;
        PostCouponResponse result;
        try {
            // we first check if the user already has a wicode
            GetCouponsResponse getCouponsResponse = api.getCoupons(getApiId(), getSha1Password(), store.getUserName(), store.getSessionKey(), String.valueOf(voucherId), null);
            // An empty list skips straight to postCoupon below. The coupons field is read without
            // a null check, so this relies on the reply always carrying a list.
            if (getCouponsResponse.coupons.size() > 0) {
                // we compare the expiry dates to get the wicode that expires first
                final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                Coupon finalCoupon = null;
                // Picks the unredeemed coupon with the earliest expiry. Coupons in state "R" are
                // skipped, the first other coupon becomes the candidate without its date being
                // parsed, and each later one replaces it only if it expires strictly earlier.
                // Example: A (unredeemed, expires in 10 days), B ("R", 1 day), C (unredeemed, 5
                // days) gives C; with two equal dates the one earlier in the list wins.
                for (final Coupon coupon : getCouponsResponse.coupons) {
                    // wicode is not redeemed
                    if (!coupon.state.equals("R")) {
                        if (finalCoupon == null) {
                            finalCoupon = coupon;
                        } else {
                            try {
                                Date finalDate = format.parse(finalCoupon.expiryDate);
                                Date couponDate = format.parse(coupon.expiryDate);

                                if (coupon.state != "R") {
                                    // take the current coupon if it expires before the final one
                                    if (finalDate.after(couponDate)) {
                                        finalCoupon = coupon;
                                    }
                                }

                            } catch (ParseException e) {
                                // A parse failure on either date logs the error and leaves the
                                // candidate unchanged, so the coupon being examined is passed
                                // over. If the candidate's own date cannot be parsed, every
                                // comparison fails and the first unredeemed coupon is kept.
                                ErrorLogger.log(application, "ApiManager", e.getMessage(), e);
                            }
                        }
                    }
                }
                // we dont have any unredeemed wicodes
                if (finalCoupon == null) {
                    // get a coupon
                    result = api.postCoupon(getApiId(), getSha1Password(), store.getUserName(), store.getSessionKey(), String.valueOf(voucherId));
                } else {
                    // wicode was found. Creates a postCouponResponse object with information we have
                    result = new PostCouponResponse();
                    // The existing coupon is wrapped in a new PostCouponResponse that reuses the
                    // list call's VidaResponse, so the caller sees the httpCode of getCoupons and
                    // no postCoupon request is made.
                    result.response = getCouponsResponse.response;
                    result.coupon = finalCoupon;
                }
            } else {
                // get a coupon
                result = api.postCoupon(getApiId(), getSha1Password(), store.getUserName(), store.getSessionKey(), String.valueOf(voucherId));
            }
            // if everything is successful we set to true
            isSuccess = true;
        } catch (RetrofitError error) {
            // A RetrofitError from either the list call or postCoupon lands here, and its body is
            // read as a PostCouponResponse whichever of the two calls failed.
            result = (PostCouponResponse) error.getBodyAs(PostCouponResponse.class);
            if (result == null) {
                result = new PostCouponResponse();
                result.response = new VidaResponse();

                // creating vida response
                result.response.httpCode = 0;
                result.response.message = application.getString(R.string.no_connection);
            }
        }

        // Reusing a found coupon and creating a new one both count as success, so analytics cannot
        // tell which path was taken.
        trackRequest(isSuccess, System.currentTimeMillis() - requestTime, "getVoucherWicode", result.response.httpCode);

        return result;
    }

    /**
     * Gets the coupons of the given page
     *
     * @param page of coupons to get from
     * */
    public GetCouponsResponse getVoucher(int page) {
        final long requestTime = System.currentTimeMillis();
        final UserSessionStore store = application.getUserStore();

        boolean isSuccess = false;
        GetCouponsResponse result;
        try {
            // The page is sent as its decimal string, so 2 becomes "2", with the voucher id left
            // null.
            result = api.getCoupons(getApiId(), getSha1Password(), store.getUserName(), store.getSessionKey(), null, String.valueOf(page));
            isSuccess = true;
        } catch (RetrofitError error) {
            result = (GetCouponsResponse) error.getBodyAs(GetCouponsResponse.class);
            if (result == null) {
                result = new GetCouponsResponse();
                result.response = new VidaResponse();

                // creating vida response
                result.response.httpCode = 0;
                result.response.message = application.getString(R.string.no_connection);
            }
        }

        trackRequest(isSuccess, System.currentTimeMillis() - requestTime, "getVoucher", result.response.httpCode);

        return result;
    }

    /**
     * Track request to google analytics
     *
     * @param isRequestSuccessful   if this request was successful
     * @param requestTime           how long the request took
     * @param action                what action was done
     * @param httpCode              http code of the response
     */
    private void trackRequest(boolean isRequestSuccessful, long requestTime, String action, int httpCode) {
        // Sends one event to each of two trackers, built the same way: category "Network: Success"
        // or "Network: Failed", the action name, the duration in milliseconds as the value and the
        // HTTP code as the label. A failed loginWithPassword with a 401 after 350 ms yields
        // "Network: Failed", "loginWithPassword", 350, "Http Code: 401"; an offline call shows
        // "Http Code: 0".
        application.getTracker(VidaApplication.TrackerType.VIDA_TRACKER).send(new HitBuilders.EventBuilder().setCategory(
            String.format(
                "Network: %s",
                isRequestSuccessful ? "Success" : "Failed")).setValue(requestTime).setAction(action).setLabel(String.format("Http Code: %d", httpCode)).build());
        // The second copy goes to the internal tracker. Action names do not always match method
        // names: loginWithSession reports "loginWithSessionKey", updateStores "getStores",
        // setUserDetailsWithCode "setUserDetails" and getUserVouchers "getVouchers", so reports
        // group those calls together.
        application.getTracker(VidaApplication.TrackerType.INTERNAL_TRACKER).send(new HitBuilders.EventBuilder().setCategory(
            String.format(
                "Network: %s",
                isRequestSuccessful ? "Success" : "Failed")).setValue(requestTime).setAction(action).setLabel(String.format("Http Code: %d", httpCode)).build());
    }
}
