package sharing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.model.LearnModel;

import java.util.Map;

/**
 * Reads the social sharing part of the study's learn content and hands the chosen text to the
 * system share sheet.
 */
public class WordPresenterImpl implements WordPresenter {

    private WordView view;

    @Override
    public void attachView(WordView view) {
        this.view = view;
    }

    @Override
    public LearnModel.SocialSharing getSharingInfo(Context context) {
        LearnModel learnModel = (LearnModel) MainApp.storageComponents.getResourceProvider().getLearnResource().create(context);
        return learnModel.getSocialSharing();
    }

    @Override
    public Map<String, LearnModel.SocialSharing.SharingOptions> getSharingOptions(Context context) {
        return getSharingInfo(context).getSharingOptions();
    }

    /**
     * Opens the share sheet with the text as plain text; the participant picks the app.
     */
    @Override
    public void share(String word, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, word);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
