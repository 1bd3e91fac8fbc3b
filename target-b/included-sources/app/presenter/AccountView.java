package app.presenter;

import base.LoadingView;

import com.thread.TURBO.datasync.adapter.DataSyncAdapter;

/**
 * Screen contract used by AccountPresenter. syncData reports success and a message back.
 */
public interface AccountView extends LoadingView {

    void showProgress();

    void hideProgress();

    void showMessage(String txt);

    /**
     * Shows the text of a string resource as an error, e.g. R.string.no_internet.
     */
    void showError(int messageId);

    void onComplete();

    void syncData(DataSyncAdapter.SyncCallback callback);

    String getCurrentUserEmail();

    void onWithdrawn();
}
