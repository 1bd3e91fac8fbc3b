package account;

import applogger.AppLogger;
import applogger.LogTags;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import app.services.WebSocketManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.thread.TURBO.accounts.model.Account;
import com.thread.TURBO.accounts.model.AccountList;
import com.thread.TURBO.accounts.model.AccountSession;
import com.thread.TURBO.accounts.model.SwitchAccount;
import com.thread.TURBO.bridge.SessionInfo;
import com.thread.TURBO.model.Profile;
import com.thread.TURBO.utils.Util;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps accounts, per-account sessions, the current session, the profile and the staged and
 * committed account switch in one encrypted preference file. All values are stored as Gson JSON
 * strings.
 */
public class AccountManager {

    private SharedPreferences prefs;

    private final String toggleAccountsKey = "toggle_accounts";
    private final String multipleAccountsKey = "multiple_accounts";
    private final String sessionDataKey = "session_data";

    private final String switchSessionTempKey = "SWITCH_SESSION_TEMP";
    private final String switchSessionFinalKey = "SWITCH_SESSION_TEMP_FINAL";

    private final String profileDataKey = "profile_data";

    private final Gson gson = new Gson();



    /**
     * On failure only the message is logged and prefs is left unset.
     */
    public AccountManager(Context context) {

        try {

            // Preference names use deterministic AES256_SIV so lookups by name still match. Values
            // use AES256_GCM.
            MasterKey masterKey = new MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build();

            prefs = EncryptedSharedPreferences.create(
                    context,
                    "thread_prefs",
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );

        } catch (GeneralSecurityException | IOException e) {
            AppLogger.errorFormat(LogTags.ACCOUNT, "Account Manager: %s", e.getMessage());
        }

    }

    public boolean hasAccounts() {
        return getAccountList().size() > 0;
    }
    private boolean isEmptyString(String value) {
        return TextUtils.isEmpty(value);
    }
    private void saveMultipleAccounts(String jsonMultipleAccounts) {
        prefs.edit().putString(multipleAccountsKey, jsonMultipleAccounts).apply();
    }

    /**
     * Keys are the mobile number when the session had one, else the email (see
     * saveAccountSession). Values are AccountSession JSON. Missing or empty JSON gives a new empty
     * map.
     */
    private Map<String, String> loadAccountMap() {
        String jsonMap = prefs.getString(multipleAccountsKey, null);
        return parseAccountMap(jsonMap);
    }
    /**
     * Malformed stored JSON makes Gson throw JsonSyntaxException, which is not caught here.
     */
    private Map<String,String> parseAccountMap(String jsonMap) {
        if (isEmptyString(jsonMap)) {
            return new HashMap<>();
        }
        return gson.fromJson(jsonMap, new TypeToken<HashMap<String, String>>(){}.getType());
    }

    private String serializeAccountMap(Map<String, String> accountMap) {
        return gson.toJson(accountMap);
    }

    private void removeFromAccountList(String email, String username, String mobile) {
        AccountList accountList = getAccountList();
        Account existing = accountList.get(email, username, mobile);
        accountList.remove(existing);
        saveAccountList(accountList);
    }

    /**
     * Removes every key a session may sit under. Mobile and username are removed only when
     * non-blank; email is always removed.
     */
    private void removeFromAccountMap(String email, String username, String mobile) {
        Map<String, String> accountMap = loadAccountMap();

        if (!Util.isNullOrBlank(mobile)) {
            accountMap.remove(mobile);
        }

        accountMap.remove(email);
        if (!Util.isNullOrBlank(username)) {
            accountMap.remove(username);
        }

        String serializedMap = serializeAccountMap(accountMap);
        saveMultipleAccounts(serializedMap);
    }

    private Profile parseProfile(String jsonProfile) {
        try {
            return gson.fromJson(jsonProfile, Profile.class);
        } catch (JsonSyntaxException e) {
            AppLogger.error("Exception is parsing profile data %s", e.getMessage());
            return null;
        }
    }
    private SwitchAccount parseSwitchAccount(String jsonSwitchAccount) {
        try {
            return gson.fromJson(jsonSwitchAccount, SwitchAccount.class);
        } catch (JsonSyntaxException e) {
            AppLogger.error("Exception is parsing profile data %s", e.getMessage());
            return null;
        }
    }

    /**
     * Plain String order is case-sensitive, so "Zed@x" sorts before "amy@x".
     */
    private static int compareByEmail(Account a, Account b) {
        return a.getEmail().compareTo(b.getEmail());
    }

    private void saveAccountList(AccountList accounts) {
        String serialized = gson.toJson(accounts);
        prefs.edit().putString(toggleAccountsKey, serialized).apply();
    }

    /**
     * First step of a switch. The value stays under the temp key until commitSwitchAccount copies
     * it, so getSwitchAccount does not see it yet.
     */
    public void saveSwitchAccountTemp(SwitchAccount account) {
        String serialized = gson.toJson(account);
        prefs.edit().putString(switchSessionTempKey, serialized).apply();
    }

    /**
     * Copies the staged switch to the final key. If nothing was staged, null is written, which
     * removes the final entry.
     */
    public void commitSwitchAccount() {

        String jsonSwitchAccount = null;
        try {
            jsonSwitchAccount = prefs.getString(switchSessionTempKey, null);
        } catch (Exception e) {
            AppLogger.errorFormat(LogTags.SESSION, "Exception in Switch Account Session: %s", e);
        }

        prefs.edit().putString(switchSessionFinalKey, jsonSwitchAccount).apply();
    }

    public void updateAccount(Account account) {
        AccountList accountList = getAccountList();
        accountList.update(account);
        saveAccountList(accountList);
    }
    public void updateAccountWithCognito(Account account, String cognitoId) {
        AccountList accountList = getAccountList();
        accountList.updateWithCognito(account, cognitoId);
        saveAccountList(accountList);
    }
    /**
     * Clears both switch entries afterwards, so a later saveProfile no longer sees that switch.
     */
    public void updateNewEmail(String newEmail) {
        AccountList accountList = getAccountList();
        accountList.updateNewEmail(newEmail);
        saveAccountList(accountList);
        clearSwitchSession();
    }

    /**
     * Returns a fresh empty list when nothing is stored. Changes to the result persist only
     * through saveAccountList.
     */
    public AccountList getAccountList() {
        String jsonAccounts = prefs.getString(toggleAccountsKey, null);
        if (isEmptyString(jsonAccounts)) {
            return new AccountList();
        }
        return gson.fromJson(jsonAccounts, AccountList.class);
    }

    /**
     * Returns null for a missing or empty entry. The three session lookups differ only in the key
     * passed.
     */
    public AccountSession getSessionForEmail(String email) {
        Map<String, String> map = loadAccountMap();
        String value = map.get(email);
        if (!isEmptyString(value)) {
            return gson.fromJson(value, AccountSession.class);
        }
        return null;
    }

    public AccountSession getSessionForMobile(String mobile){
        Map<String, String> map = loadAccountMap();
        String value = map.get(mobile);
        if (!isEmptyString(value)) {
            return gson.fromJson(value, AccountSession.class);
        }
        return null;
    }

    public AccountSession getSessionForKey(String key) {
        Map<String, String> map = loadAccountMap();
        String value = map.get(key);
        if (!isEmptyString(value)) {
            return gson.fromJson(value, AccountSession.class);
        }
        return null;
    }

    public SessionInfo getSessionInfo() {
        String key = sessionDataKey;
        String json = prefs.getString(key, null);
        if (isEmptyString(json)) {
            return null;
        }
        return gson.fromJson(json, SessionInfo.class);
    }

    /**
     * Looks the last element up again by its email, username and mobile. The result is whichever
     * entry AccountList.get matches for those values.
     */
    public Account getLastAccount() {
        AccountList accountList = getAccountList();
        if (!accountList.isEmpty()) {
            return accountList.get(accountList.get(accountList.size() - 1).getEmail(), accountList.get(accountList.size() - 1).getUsername(), accountList.get(accountList.size() - 1).getMobile());
        }
        return null;
    }

    /**
     * Sorts a freshly loaded copy, so the stored order is unchanged.
     */
    public Account getFirstAccount() {
        AccountList accountList = getAccountList();
        Collections.sort(accountList, (a, b) -> compareByEmail(a, b));
        if (!accountList.isEmpty()) {
            return accountList.get(0);
        }
        return null;
    }

    /**
     * Missing, empty or unparsable profile JSON all yield null.
     */
    public Profile getProfile() {
        String jsonProfile = null;
        try {
             jsonProfile = prefs.getString(profileDataKey, null);
        } catch (Exception exception) {
            AppLogger.errorFormat(LogTags.SESSION, "Exception in load profile: %s", exception);
        }

        if (isEmptyString(jsonProfile)) {
            return null;
        }
        return parseProfile(jsonProfile);
    }
    public SwitchAccount getSwitchAccount() {
        String jsonSwitchAccount = null;

        try {
            jsonSwitchAccount = prefs.getString(switchSessionFinalKey, null);
        } catch (Exception exception) {
            AppLogger.errorFormat(LogTags.SESSION, "Exception in Switch Account Session: %s", exception);
        }
        if (isEmptyString(jsonSwitchAccount)) {
            return null;
        }

        return parseSwitchAccount(jsonSwitchAccount);
    }

    /**
     * True only with two or more stored accounts.
     */
    public boolean hasMultipleAccounts() { return getAccountList().size() > 1; }

    /**
     * Removal order: account list, then the session map, then the socket is disconnected with
     * reason "removeAccount".
     */
    public void removeAccount(String email, String username, String mobile) {
        removeFromAccountList(email, username, mobile);
        removeFromAccountMap(email, username, mobile);
        WebSocketManager.INSTANCE.disconnectSocket("removeAccount");
    }

    /**
     * Putting null removes each key. The two apply() edits are written asynchronously.
     */
    public void clearSwitchSession() {
        prefs.edit().putString(switchSessionTempKey, null).apply();
        prefs.edit().putString(switchSessionFinalKey, null).apply();
    }

    public void addAccount(Account account) {
        AccountList accounts = getAccountList();
        accounts.add(account);
        saveAccountList(accounts);
    }

    /**
     * A non-blank mobile is the key, otherwise the email, and saving under the same key replaces
     * the old session. For example, a session with mobile "555" and email "a@b" is found by
     * getSessionForMobile("555") but not by getSessionForEmail("a@b").
     */
    public void saveAccountSession(AccountSession session) {
        String json = gson.toJson(session);
        Map<String, String> accountMap = loadAccountMap();

        if (!Util.isNullOrBlank(session.getMobile())) {
            accountMap.put(session.getMobile(), json);
        }
        else {
            accountMap.put(session.getEmail(), json);
        }

        String jsonMultipleAccounts = serializeAccountMap(accountMap);
        saveMultipleAccounts(jsonMultipleAccounts);
    }

    public void saveSessionInfo(SessionInfo sessionInfo) {
        String json = gson.toJson(sessionInfo);
        prefs.edit().putString(sessionDataKey, json).apply();
    }

    /**
     * Before the new profile is stored, a matching pid with a different email in the stored
     * profile, or else in the committed switch, triggers updateNewEmail with the older email. That
     * call clears both switch entries, so after the first match the second check finds no switch.
     */
    public void saveProfile(Profile profile) {

        if (getProfile() != null &&
                getProfile().getEmail() != null) {
            String currentEmail = getProfile().getEmail();

            // Same participant under a different email: carry the stored email over
            if (!currentEmail.equals(profile.getEmail()) && getProfile().getPid().equals(profile.getPid())) {
                updateNewEmail(getProfile().getEmail());
            }
        }

        if (getSwitchAccount() != null) {
            SwitchAccount switchAccount = getSwitchAccount();

            if (switchAccount != null
                    && switchAccount.getEmail() != null

            ) {

                String switchEmail = switchAccount.getEmail();

                if (!switchEmail.equals(profile.getEmail()) && switchAccount.getPid().equals(profile.getPid())) {
                    updateNewEmail(switchAccount.getEmail());
                }

            }
        }

        String json = gson.toJson(profile);
        prefs.edit().putString(profileDataKey, json).apply();
    }

}
