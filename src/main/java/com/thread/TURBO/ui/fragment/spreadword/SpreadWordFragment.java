/*
 * Lists sharing options in a vertical list and shares whichever one the user taps. onCreateView
 * builds a presenter, attaches this fragment as its view, binds the message and list views, then
 * fills them. A tap flows from the adapter's listener through shareWord to the presenter's share
 * call, which gets the host activity.
 */
package com.thread.TURBO.ui.fragment.spreadword;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.R;

import base.BaseFragment;

import sharing.WordPresenter;
import sharing.WordPresenterImpl;
import sharing.WordView;

public class SpreadWordFragment extends BaseFragment implements WordView {

    private WordPresenter presenter;

    @BindView(R.id.tv_spread_word_msg)
    TextView message;

    @BindView(R.id.rv_spread_word)
    RecyclerView recyclerView;

    public SpreadWordFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_spread_word, container, false);
        presenter = new WordPresenterImpl();
        presenter.attachView(this);
        // Binding must come before setupViews, which reads message and recyclerView and would hit
        // null fields otherwise.
        ButterKnife.bind(this, rootView);
        setupViews();
        return rootView;
    }

    private void shareWord(String word) {
        presenter.share( word,getActivity());

    }

    private void setupViews() {
        // The summary is written only when present, so a null summary leaves the layout's own text
        // in place.
        if(presenter.getSharingInfo(getContext()).getSummary() != null) {
            Sydalio.setText(message, presenter.getSharingInfo(getContext()).getSummary());
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new SpreadWordAdapter(getActivity(), presenter.getSharingOptions(getContext()),  word-> shareWord(word)));
    }
}
