package mvp;

import android.app.Activity;

import com.thread.TURBO.bridge.body.FeedbackBody;
import com.thread.TURBO.model.LearnModel;

import java.util.List;

/**
 * Presenter of the feedback screen: the study's feedback quiz, the answers collected for it, and
 * sending them.
 */
public interface FeedbackModel {

    void setView(FeedbackView view);

    void setActivity(Activity activity);

    LearnModel.Feedback getFeedback();

    List<FeedbackBody.FeedbackItem> getFeedbackItems();

    void sendFeedback(Activity activity);
}
