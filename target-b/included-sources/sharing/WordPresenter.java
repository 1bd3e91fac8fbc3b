package sharing;

import android.app.Activity;
import android.content.Context;

import com.thread.TURBO.model.LearnModel;

import java.util.Map;

/**
 * Presenter of the spread-the-word screen: the study's sharing text and options, and sharing one.
 */
public interface WordPresenter {

    void attachView(WordView view);

    LearnModel.SocialSharing getSharingInfo(Context context);

    Map<String, LearnModel.SocialSharing.SharingOptions> getSharingOptions(Context context);

    void share(String word, Activity activity);
}
