package mvp;

import base.LoadingView;

/**
 * The feedback screen as its presenter sees it: loading state, the server's answer, and moving on.
 */
public interface FeedbackView extends LoadingView {

    void navigateToNext();

    void onServerMessage(String message);
}
