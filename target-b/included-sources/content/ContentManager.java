package content;

import android.content.Context;

import com.thread.TURBO.accounts.model.Account;
import com.thread.TURBO.accounts.model.AccountList;
import com.thread.TURBO.accounts.model.AccountSession;

import account.AccountManager;
import app.session.PreferenceCache;

/**
 * The accounts saved on this device, as the app's screens and the sign-out flow read them: the
 * current account, the whole list, and whether the chosen language differs from the account's.
 */
public class ContentManager {

    private final AccountManager accountManager;

    public ContentManager(Context context) {
        this.accountManager = new AccountManager(context);
    }

    /**
     * The most recently saved account, or null when none is saved.
     */
    public Account getAccount() {
        return accountManager.getLastAccount();
    }

    public AccountList getItems() {
        return accountManager.getAccountList();
    }

    public boolean hasSavedAccount() {
        return accountManager.hasAccounts();
    }

    /**
     * True with two or more saved accounts, so signing one out leaves another to switch to.
     */
    public boolean hasMultipleAccounts() {
        return accountManager.hasMultipleAccounts();
    }

    /**
     * Drops the account that was signed out, so getAccount returns the next saved one.
     */
    public void updateAccount(String email, String username, String mobile) {
        accountManager.removeAccount(email, username, mobile);
    }

    /**
     * The saved session of the account signed in with this login id, or null when none is saved.
     */
    public AccountSession getSession(String loginId) {
        return accountManager.getSessionForKey(loginId);
    }

    /**
     * True when the language chosen on this device is not the current account's language.
     */
    public boolean isLanguageChanged() {
        Account account = getAccount();
        if (account == null || account.getLanguage() == null) {
            return false;
        }
        String languageId = PreferenceCache.getPreferences(true).getString("languageId", null);
        return languageId != null && !languageId.equals(account.getLanguage().languageId);
    }
}
