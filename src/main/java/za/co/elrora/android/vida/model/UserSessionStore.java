/*
 * Keeps the signed-in user's state in the private SharedPreferences file CURRENT_USER, plus a
 * profile image file in the app's files directory. Server responses are stored as Gson JSON and
 * parsed again on each read. The session, user name, user, stores and walk-through flag use fixed
 * keys. Messages, vouchers, gifts, transactions, card, key and seen vouchers are keyed by the
 * current user name plus a suffix, so changing USER_NAME switches which set is visible. Cached
 * lists keep a TIMESTAMP entry that the is...Fresh checks compare with the settings_ttl resource,
 * and the expire calls zero it.
 */
package za.co.elrora.android.vida.model;

import crypto.lib.core.EncryptionException;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import za.co.elrora.android.vida.R;
import za.co.elrora.android.vida.model.dto.Campaign;
import za.co.elrora.android.vida.model.dto.Card;
import za.co.elrora.android.vida.model.dto.GetUserGiftResponse;
import za.co.elrora.android.vida.model.dto.GetUserMessagesResponse;
import za.co.elrora.android.vida.model.dto.StoresResponse;
import za.co.elrora.android.vida.model.dto.User;
import za.co.elrora.android.vida.model.dto.UserCouponCampaignsResponse;
import za.co.elrora.android.vida.model.dto.UserKeyResponse;
import za.co.elrora.android.vida.model.dto.UserResponse;
import za.co.elrora.android.vida.model.dto.UserSession;
import za.co.elrora.android.vida.model.dto.UserSessionResponse;
import za.co.elrora.android.vida.model.dto.UserTransactionResponse;
import za.co.elrora.android.vida.model.dto.VidaKey;

/**
 * The constructor is package-private; VidaApplication.getUserStore creates one instance and reuses
 * it. The instance holds no cached data itself, so every getter reads and parses the preferences
 * again.
 */
public class UserSessionStore {
    private final VidaApplication application;

    UserSessionStore(VidaApplication application) {
        this.application = application;
    }

    public boolean hasUserSession() {
        // A session exists exactly when its JSON string is non-empty, so after clearSession
        // removes the entry this returns false.
        boolean result = !getPrefs().getString("USER_SESSION_RESPONSE", "").isEmpty();
        return result;
    }

    private boolean profileImageExists(String userName) {
        // The <userName>_profile.jpg naming is repeated in saveProfileImage, getProfileImage and
        // moveProfileImage, so all four must keep the same pattern or the image is lost when the
        // name changes.
        File file = new File(application.getFilesDir(), String.format("%s_profile.jpg", userName));

        return file.exists();
    }

    public void setUserName(String userName) {
        // The old name is read before it is overwritten, so the image can be renamed from
        // <old>_profile.jpg to <new>_profile.jpg. With no previous name (empty string) nothing
        // moves. Only the image moves here; per-user preference entries stay under the old prefix
        // unless migrateUserData copies them.
        String oldUserName = getUserName();
        if(!oldUserName.isEmpty() && profileImageExists(oldUserName)) {
            moveProfileImage(oldUserName, userName);
        }
        // apply updates the in-memory preferences at once, so a getter called straight after sees
        // the new name even before the disk write finishes.
        getPrefs().edit().putString("USER_NAME", userName).apply();
    }

    public void saveSession(UserSessionResponse response) {
        getPrefs().edit().putString("USER_SESSION_RESPONSE", new Gson().toJson(response)).apply();
    }

    public void setWalkThroughSeen() {
        getPrefs().edit().putBoolean("SEEN_WALK_THROUGH", true).apply();
    }

    public void saveStores(StoresResponse storesResponse) {
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putString("STORES", new Gson().toJson(storesResponse));
        // Stores are shared by all users, so both the entry and its timestamp use fixed keys;
        // isStoresFresh measures this timestamp.
        edit.putLong("STORESTIMESTAMP", System.currentTimeMillis());
        edit.apply();
    }

    public void saveVouchers(UserCouponCampaignsResponse couponCampaignsResponse) {
        SharedPreferences.Editor edit = getPrefs().edit();
        // Both keys are built from the current user name; for user name abc they are abcVOUCHERS
        // and abcVOUCHERSTIMESTAMP.
        edit.putString(getUserName() + "VOUCHERS", new Gson().toJson(couponCampaignsResponse));
        edit.putLong(getUserName() + "VOUCHERSTIMESTAMP", System.currentTimeMillis());
        edit.apply();
    }

    public void saveUser(UserResponse userResponse) {
        // Needs a stored session: the saved copy is parsed, its display name is replaced, and it
        // is written back by saveSession below.
        UserSessionResponse session = getSession();

        session.userSession.name = userResponse.user.name;

        // Switches USER_NAME to the mobile number, which moves the profile image, before the
        // session and user JSON are saved. Cached per-user data does not move here;
        // migrateUserData copies it before calling this method.
        setUserName(userResponse.user.mobileNumber);
        saveSession(session);

        getPrefs().edit().putString("USER", new Gson().toJson(userResponse)).apply();
    }

    public void saveProfileImage(Bitmap user) throws IOException {
        File file = new File(application.getFilesDir(), String.format("%s_profile.jpg", getUserName()));
        // A null or recycled bitmap means the picture is removed: the file is deleted if present
        // and nothing is written.
        if (user == null || user.isRecycled()) {
            if (file.exists()) {
                file.delete();
            }
            return;
        }
        if (!file.exists()) {
            file.createNewFile();
        }
        // FileOutputStream truncates an existing file, so an older picture is replaced rather than
        // added to.
        FileOutputStream out = new FileOutputStream(file);
        user.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    public void saveKey(UserKeyResponse response) {
        // Keyed by user name so each user keeps their own key; getUserKey reads it back and
        // saveCard encrypts with it.
        getPrefs().edit().putString(getUserName() + "KEY", new Gson().toJson(response)).apply();
    }

    public void saveGifts(GetUserGiftResponse response) {
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putString(getUserName() + "GIFT_LIST", new Gson().toJson(response));
        edit.putLong(getUserName() + "GIFT_LISTTIMESTAMP", System.currentTimeMillis());
        edit.apply();
    }

    private VidaKey getUserKey() {
        // An empty string means no key was saved for the current user; the null result is how
        // hasKey answers false.
        String key = getPrefs().getString(getUserName() + "KEY", "");
        if (key.isEmpty())
            return null;
        return new Gson().fromJson(key, UserKeyResponse.class).key;
    }

    public void saveCard(Card card) throws EncryptionException, UnsupportedEncodingException {
        // The card object is changed by encrypt before it is serialised, so the stored JSON is the
        // card after encryption. If encrypt throws EncryptionException, the method exits before
        // anything is written.
        card.encrypt(getUserKey());

        getPrefs().edit().putString(getUserName() + "CARD", new Gson().toJson(card)).apply();

    }

    public String getSessionKey() {
        // Returns an empty string rather than null when no session is stored.
        UserSessionResponse session = getSession();
        if (session == null) {
            return "";
        }
        return session.userSession.sessionKey;
    }

    private SharedPreferences getPrefs() {
        // Every read and write goes through this one private file. Android returns the same
        // SharedPreferences object for the same name, so all calls see each other's applied edits.
        return application.getSharedPreferences("CURRENT_USER", Context.MODE_PRIVATE);
    }

    public String getUserName() {
        return getPrefs().getString("USER_NAME", "");
    }

    public boolean hasSeenWalkThrough() {
        return getPrefs().getBoolean("SEEN_WALK_THROUGH", false);
    }

    public GetUserMessagesResponse getMessages() {
        // Like the other cached-response getters: an empty string means nothing is cached for this
        // user and gives null; otherwise the JSON is parsed into a new object on each call.
        String messages = getPrefs().getString(getUserName() + "MESSAGES", "");
        if (messages.isEmpty())
            return null;

        return new Gson().fromJson(messages, GetUserMessagesResponse.class);
    }

    public void saveMessages(GetUserMessagesResponse response) {
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putString(getUserName() + "MESSAGES", new Gson().toJson(response));
        edit.putLong(getUserName() + "MESSAGESTIMESTAMP", System.currentTimeMillis());
        edit.apply();
    }

    public UserCouponCampaignsResponse getVouchers() {
        String vouchers = getPrefs().getString(getUserName() + "VOUCHERS", "");
        if (vouchers.isEmpty())
            return null;

        return new Gson().fromJson(vouchers, UserCouponCampaignsResponse.class);
    }

    public int getUnreadMessageCount() {
        GetUserMessagesResponse messages = getMessages();
        // No cached messages counts as zero unread. The figure is the server's numUnreadMessages,
        // not one counted from the messages.
        return messages == null ? 0 : messages.numUnreadMessages;
    }

    public int getNewVoucherCount () {
        // Counts the cached campaigns whose id is not in the seen list. For example, campaigns 3,
        // 5 and 8 with seen list [3.0, 8.0] give 1. With no cached vouchers the result is 0.
        UserCouponCampaignsResponse vouchers = getVouchers();
        int count = 0;
        List seenVouchers = getSeenVouchers();
        if(vouchers != null) {
            for (Campaign campaign : vouchers.campaigns) {
                // the seen list is read back from JSON, so its numbers are Doubles
                if(!seenVouchers.contains(Double.valueOf(campaign.id)))
                    ++count;
            }
        }

        return count;
    }

    public int getLoyaltyBalance() {
        UserSession userSession = getSession().userSession;
        // Zero when the stored session has no userSession object; a stored session itself is
        // expected here.
        return userSession == null ? 0 : userSession.loyaltyBalance;
    }

    private UserSessionResponse getSession() {
        String sessionString = getPrefs().getString("USER_SESSION_RESPONSE", "");
        // Null when no session JSON is stored; getSessionKey checks for this.
        if (sessionString.isEmpty())
            return null;

        return new Gson().fromJson(sessionString, UserSessionResponse.class);
    }

    public String getSessionName() {
        UserSession userSession = getSession().userSession;
        return userSession == null ? "" : userSession.name;
    }

    public boolean hasProfileImage () {
        return profileImageExists(getUserName());
    }

    public Bitmap getProfileImage() {
        // decodeFile returns null when the file is absent or cannot be decoded, so hasProfileImage
        // is the check to make first.
        return BitmapFactory.decodeFile(String.format("%s/%s_profile.jpg", application.getFilesDir().getAbsolutePath(), getUserName()));
    }

    public User getUser() {
        String userString = getPrefs().getString("USER", "");
        if (userString.isEmpty())
            return null;

        // The whole UserResponse saved by saveUser is parsed, and only its user is returned.
        return new Gson().fromJson(userString, UserResponse.class).user;
    }

    public boolean hasCard() {
        return getCard() != null;
    }

    public Card getCard() {
        return getCardForUser(getUserName());
    }

    Card getCardForUser(String userName) {
        // Gson returns null for an empty string, so a user with no card entry gives null; hasCard
        // and hasCardForUser rely on this. The card comes back as saveCard stored it, after its
        // encrypt call.
        return new Gson().fromJson(
                getPrefs().getString(userName + "CARD", ""),
                Card.class);
    }

    public boolean hasKey() {
        return getUserKey() != null;
    }

    public void clearCard() {
        removeCard(getUserName());
    }

    public StoresResponse getStores() {
        String storesString = getPrefs().getString("STORES", "");
        if (storesString.isEmpty())
            return null;

        return new Gson().fromJson(storesString, StoresResponse.class);
    }

    public void clearSession() {
        // Only the session and user name are removed. Per-user entries such as card, key, seen
        // vouchers and cached lists stay under the old name prefix and show again if that name is
        // set later.
        getPrefs().edit().remove("USER_SESSION_RESPONSE").remove("USER_NAME").apply();
    }

    private void moveProfileImage(String fromUserName, String toUserName) {
        new File(application.getFilesDir(), String.format("%s_profile.jpg", fromUserName)).
                renameTo(new File(application.getFilesDir(), String.format("%s_profile.jpg", toUserName)));
    }

    public GetUserGiftResponse getGifts() {
        String giftsString = getPrefs().getString(getUserName() + "GIFT_LIST", "");
        if (giftsString.isEmpty())
            return null;

        return new Gson().fromJson(giftsString, GetUserGiftResponse.class);
    }

    public boolean hasCardForUser(String mobileNumber) {
        return getCardForUser(mobileNumber) != null;
    }

    /**
     * Takes an explicit name so a card can be dropped for a user other than the current one;
     * clearCard passes the current name.
     */
    public void removeCard(String userName) {
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.remove(userName + "CARD");
        edit.apply();
    }

    public void saveTransactions(UserTransactionResponse transactions) {
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putString(getUserName() + "TRANSACTIONS", new Gson().toJson(transactions));
        // The timestamp saved beside the data is what isTransactionsFresh compares;
        // expireTransactions zeroes it.
        edit.putLong(getUserName() + "TRANSACTIONSTIMESTAMP", System.currentTimeMillis());
        edit.apply();
    }

    public UserTransactionResponse getTransactions() {
        String transactionsString = getPrefs().getString(getUserName() + "TRANSACTIONS", "");
        return transactionsString.isEmpty() ? null : new Gson().fromJson(transactionsString, UserTransactionResponse.class);
    }

    public boolean isMessagesFresh () {
        // Fresh while the saved time plus settings_ttl, in milliseconds, lies in the future. For
        // example, data saved at time t with a ttl of 60000 is fresh until t + 60000. A missing
        // timestamp reads as 0, far in the past, so an uncached list is always stale.
        return getPrefs().getLong(getUserName() + "MESSAGESTIMESTAMP", 0) + application.getResources().getInteger(R.integer.settings_ttl) > System.currentTimeMillis();
    }

    public boolean isVouchersFresh () {
        return getPrefs().getLong(getUserName() + "VOUCHERSTIMESTAMP", 0) + application.getResources().getInteger(R.integer.settings_ttl) > System.currentTimeMillis();
    }

    public boolean isStoresFresh () {
        return getPrefs().getLong("STORESTIMESTAMP", 0) + application.getResources().getInteger(R.integer.settings_ttl) > System.currentTimeMillis();
    }

    public boolean isGiftsFresh () {
        return getPrefs().getLong(getUserName() + "GIFT_LISTTIMESTAMP", 0) + application.getResources().getInteger(R.integer.settings_ttl) > System.currentTimeMillis();
    }

    public boolean isTransactionsFresh () {
        return getPrefs().getLong(getUserName() + "TRANSACTIONSTIMESTAMP", 0) + application.getResources().getInteger(R.integer.settings_ttl) > System.currentTimeMillis();
    }

    public List getSeenVouchers() {
        // Returns a raw list, empty when nothing is stored. Its elements are whatever Gson builds
        // from the JSON, not the Integer objects given to saveSeenVouchers.
        String seenVoucherString = getPrefs().getString(getUserName() + "SEEN_VOUCHERS", "");
        return seenVoucherString.isEmpty() ? new ArrayList() : new Gson().fromJson(seenVoucherString, List.class);
    }

    public void saveSeenVouchers(List<Integer> seenVoucherIds) {
        getPrefs().edit().putString(getUserName() + "SEEN_VOUCHERS", new Gson().toJson(seenVoucherIds)).apply();
    }

    public void migrateUserData(UserResponse userResponse) {
        // The current name is captured first because saveUser, called at the end, replaces
        // USER_NAME and the copies below must read the old prefix.
        String currentNumber = getUserName();

        SharedPreferences prefs = getPrefs();

        SharedPreferences.Editor edit = prefs.edit();

        // Each per-user entry is copied to the new mobile-number prefix. A missing entry copies as
        // an empty string, which the getters treat as nothing stored. Timestamps are not copied,
        // so the moved caches read as stale under the new name.
        edit.putString(userResponse.user.mobileNumber + "MESSAGES", prefs.getString(currentNumber + "MESSAGES", ""));
        edit.putString(userResponse.user.mobileNumber + "VOUCHERS", prefs.getString(currentNumber + "VOUCHERS", ""));
        edit.putString(userResponse.user.mobileNumber + "GIFT_LIST", prefs.getString(currentNumber + "GIFT_LIST", ""));
        edit.putString(userResponse.user.mobileNumber + "TRANSACTIONS", prefs.getString(currentNumber + "TRANSACTIONS", ""));
        edit.putString(userResponse.user.mobileNumber + "CARD", prefs.getString(currentNumber + "CARD", ""));
        edit.putString(userResponse.user.mobileNumber + "KEY", prefs.getString(currentNumber + "KEY", ""));
        edit.putString(userResponse.user.mobileNumber + "SEEN_VOUCHERS", prefs.getString(currentNumber + "SEEN_VOUCHERS", ""));

        // The old-prefix entries are removed in the same editor, so the copies and removals land
        // in one apply.
        edit.remove(currentNumber + "MESSAGES");
        edit.remove(currentNumber + "VOUCHERS");
        edit.remove(currentNumber + "GIFT_LIST");
        edit.remove(currentNumber + "TRANSACTIONS");
        edit.remove(currentNumber + "CARD");
        edit.remove(currentNumber + "KEY");
        edit.remove(currentNumber + "SEEN_VOUCHERS");

        edit.apply();
        // saveUser then switches USER_NAME, moving the profile image, and updates the stored
        // session and user.
        saveUser(userResponse);
    }

    public void expireTransactions() {
        // Zeroing the timestamp makes isTransactionsFresh false without removing the cached data,
        // so getTransactions still returns it until a refresh replaces it.
        getPrefs().edit().putLong(getUserName() + "TRANSACTIONSTIMESTAMP", 0L).apply();
    }

    public void expireVouchers() {
        getPrefs().edit().putLong(getUserName() + "VOUCHERSTIMESTAMP", 0L).apply();
    }
}
