package mvp;

import android.app.Activity;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.bridge.body.FeedbackBody;
import com.thread.TURBO.model.LearnModel;
import com.thread.TURBO.utils.SingleUtils;

import org.talberia.backbone.DataResponse;

import java.util.ArrayList;
import java.util.List;

import app.study3.DisposableHolder;

/**
 * Sends the participant's feedback answers to the study backend. The quiz is read once from the
 * study's learn content, so changes the screen makes to it are kept.
 */
public class FeedbackPresenter implements FeedbackModel {

    private FeedbackView view;
    private Activity activity;
    private LearnModel.Feedback feedback;
    private final ArrayList<FeedbackBody.FeedbackItem> feedbackItems = new ArrayList<>();

    @Override
    public void setView(FeedbackView view) {
        this.view = view;
    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * setActivity must have run first; the content is read from the study files through it.
     */
    @Override
    public LearnModel.Feedback getFeedback() {
        if (feedback == null) {
            LearnModel learnModel = (LearnModel) MainApp.storageComponents.getResourceProvider().getLearnResource().create(activity);
            feedback = learnModel.getFeedback();
        }
        return feedback;
    }

    /**
     * One item per quiz question, in quiz order; the screen fills in the answers.
     */
    @Override
    public List<FeedbackBody.FeedbackItem> getFeedbackItems() {
        return feedbackItems;
    }

    /**
     * A success moves the screen on; a refusal or an error hands the server's message to it.
     * Loading is hidden in both cases.
     */
    @Override
    public void sendFeedback(Activity activity) {
        FeedbackBody feedbackBody = new FeedbackBody();
        feedbackBody.setResponses(feedbackItems);
        DisposableHolder.addDisposable(MainApp.storageComponents.getApiClient().sendFeedback(feedbackBody)
                .compose(SingleUtils.<DataResponse>applyDefault())
                .subscribe(this::onFeedbackSent, this::onFeedbackError));
    }

    private void onFeedbackSent(DataResponse response) {
        view.hideLoading();
        if (response.isSuccess()) {
            view.navigateToNext();
        } else {
            view.onServerMessage(response.getMessage());
        }
    }

    private void onFeedbackError(Throwable throwable) {
        view.hideLoading();
        view.onServerMessage(throwable.getMessage());
    }
}
