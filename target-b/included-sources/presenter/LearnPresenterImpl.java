package presenter;

import android.content.Context;
import android.content.Intent;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.model.LearnModel;

import org.talberia.backbone.ui.ViewWebDocumentActivity;

/**
 * Reads the learn content from the downloaded study files and shows a section's HTML in the web
 * document screen.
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
        Intent intent = ViewWebDocumentActivity.newIntentForContent(context, sectionItem.getSectionTitle(), sectionItem.getSectionHtmlDetails());
        context.startActivity(intent);
    }
}
