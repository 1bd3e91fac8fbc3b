package com.thread.TURBO.ui.fragment.learn;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.thread.TURBO.R;
import com.thread.TURBO.model.LearnModel;
import com.thread.TURBO.ui.MainActivity;

import base.BaseFragment;

import java.util.List;

import presenter.FragmentView;
import presenter.LearnPresenter;
import presenter.LearnPresenterImpl;

/**
 * Hosts the learn list. The activity it is attached to must be a MainActivity, because
 * onViewCreated casts getActivity() to it at the end.
 */
public class LearnFragment extends BaseFragment implements FragmentView {

    @BindView(R.id.tv_empty)
    TextView mEmptyTextView;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    private LearnPresenter presenter;

    private void onSectionSelected(LearnModel.SectionItem sectionItem) {
        presenter.handleSectionClick(sectionItem, getViewContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_learn, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The presenter is attached before getLearnModel is first called, so it already holds this
        // view when it reads the view context.
        presenter = new LearnPresenterImpl();
        presenter.attachView(this);

        // Fields are bound only here, so nothing above this call may touch mEmptyTextView or
        // mRecyclerView.
        ButterKnife.bind(this, view);
        // The list is skipped entirely only when both sections and feedback are null.
        if (presenter.getLearnModel(getViewContext()).getSections() == null
                && presenter.getLearnModel(getViewContext()).getFeedback() == null) {
            mEmptyTextView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
            List<LearnModel.SectionItem> sectionItems = presenter.getLearnModel(getViewContext()).getSections();
            // With feedback but no sections, the empty text is shown and the adapter is still set
            // with a null or empty list, which it counts as zero rows.
            if (sectionItems == null || sectionItems.isEmpty()) {
                mEmptyTextView.setVisibility(View.VISIBLE);
            }

            mRecyclerView.setAdapter(new LearnAdapter(getContext(), sectionItems, this::onSectionSelected));
        }

        ((MainActivity) getActivity()).hideSlideView();
    }
}
