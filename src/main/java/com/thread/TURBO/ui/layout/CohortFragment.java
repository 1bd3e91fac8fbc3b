/*
 * Builds the cohort-picker screen by inflating a list layout inside a new FrameLayout and loading
 * the cohort model from the app's resource provider. The model is sorted, its names are localized
 * once the language is confirmed, and then it is handed to the API client. A model with exactly
 * one cohort is reported straight to the listener and no list is shown. Otherwise a CohortAdapter
 * lists the cohorts and passes the listener on for the user's choice.
 */
package com.thread.TURBO.ui.layout;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.model.CohortSectionModel;
import com.thread.TURBO.ui.LanguageConfirmationActivity;

import app.ui.adapter.CohortAdapter;

import base.BaseFragment;

import org.talberia.backbone.model.Cohort;

/**
 * A cohort fragment used to set the cohort.
 */
public class CohortFragment extends BaseFragment {

    private CohortSelectListener listener;
    private Context context;

    /**
     * The listener is set only here, so a fragment made any other way has a null listener, which
     * the check in onCreateView tolerates.
     */
    public static CohortFragment newInstance(CohortSelectListener listener) {
        final CohortFragment f = new CohortFragment();
        f.listener = listener;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // container.getContext() is called directly, so this fragment needs a non-null container.
        ViewGroup viewGroup = new FrameLayout(container.getContext());

        // attachToRoot is false because the inflated view is added to the FrameLayout by hand on
        // the next line.
        final ViewGroup scrollView = (ViewGroup) inflater.inflate(R.layout.fragment_cohort, container,
                false);
        viewGroup.addView(scrollView);

        TextView cohortTitle = scrollView.findViewById(R.id.title);

        Sydalio.setText(cohortTitle, Sydalio.getString(getResources(),R.string.cohort_title));
        RecyclerView mRecyclerView = (RecyclerView) scrollView.findViewById(R.id.rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));

        CohortSectionModel model = (CohortSectionModel) MainApp.storageComponents.getResourceProvider().getCohortResource().create(
                getActivity());
                // Sorting comes first, so the API client, the adapter and the single-cohort
                // shortcut all see the same order.
                model.toSort();
            if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                for (int i = 0; i < model.getCohortList().size(); i++) {
                    // The lookup key is the cohort id plus "_cohortName", so id "42" gives
                    // "42_cohortName"; the current name is the fallback when no translation is
                    // found.
                    model.getCohortList().get(i).cohortName = Sydalio.getString(model.getCohortList().get(i).cohortId+"_cohortName", model.getCohortList().get(i).cohortName);
                }
            }
                MainApp.storageComponents.getApiClient().setCohortSection(model);
        // Zero cohorts fall into the else branch and get an adapter with an empty list; exactly
        // one skips the list and selects that cohort at once.
        if(model.getCohortList().size()==1) {
                    if (listener != null) {
                        listener.onCohortSelected(model.getCohortList().get(0));
                    }
        }else{
            CohortAdapter mCohortAdapter = new CohortAdapter(model.getCohortList(), listener);
            mRecyclerView.setAdapter(mCohortAdapter);
        }

        return viewGroup;
    }

    public interface CohortSelectListener {

        void onCohortSelected(Cohort cohort);
    }


}
