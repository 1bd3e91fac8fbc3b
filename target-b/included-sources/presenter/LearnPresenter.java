package presenter;

import android.content.Context;

import com.thread.TURBO.model.LearnModel;

/**
 * Presenter of the learn screen: gives it the study's learn content and opens a tapped section.
 */
public interface LearnPresenter {

    void attachView(FragmentView view);

    LearnModel getLearnModel(Context context);

    void handleSectionClick(LearnModel.SectionItem sectionItem, Context context);
}
