package presenter;

import android.content.Context;
import android.content.Intent;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.model.LearnModel;
import com.thread.TURBO.ui.FeedbackActivity;
import com.thread.TURBO.ui.SpreadWordActivity;

import org.talberia.backbone.ui.ViewWebDocumentActivity;

/**
 * Reads the learn content from the downloaded study files and opens a tapped section by its type:
 * the feedback quiz, spread the word, or else its HTML in the web document screen.
 */
public class LearnPresenterImpl implements LearnPresenter {

    private FragmentView view;

    @Override
    public void attachView(FragmentView view) {
        this.view = view;
    }

    /**
     * Read from the study files on every call, so it reflects the study version installed now.
     */
    @Override
    public LearnModel getLearnModel(Context context) {
        return (LearnModel) MainApp.storageComponents.getResourceProvider().getLearnResource().create(context);
    }

    @Override
    public void handleSectionClick(LearnModel.SectionItem sectionItem, Context context) {
        Intent intent;
        switch (String.valueOf(sectionItem.getSectionType())) {
            case "feedback":
                intent = new Intent(context, FeedbackActivity.class);
                break;
            case "socialSharing":
                intent = new Intent(context, SpreadWordActivity.class);
                break;
            default:
                intent = ViewWebDocumentActivity.newIntentForContent(context, sectionItem.getSectionTitle(), sectionItem.getSectionHtmlDetails());
        }
        context.startActivity(intent);
    }
}
