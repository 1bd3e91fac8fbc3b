package com.thread.TURBO.login;

import base.LoadingView;

import com.thread.TURBO.datasync.adapter.DataSyncAdapter;

/**
 * Defines various methods used in login screen
 */
public interface LoginView extends LoadingView {

    /**
     * Display error message
     *
     * @param message appropriate message
     */
    void showError(String message);
    /**
     * Called after the last account's user data has been cleared.
     */
    void navigateHome();

    void startAccountSync(DataSyncAdapter.SyncCallback syncCallback);

    void showMessage(String message);

    /**
     * Identifies which session is removed on sign-out.
     */
    String getCurrentUserEmail();

    void showWarning(String message);

    void showPasswordSent();
}
