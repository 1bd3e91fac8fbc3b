package com.thread.TURBO.ui.fragment.thankyou;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.thread.TURBO.R;

public class ThankYouFragment extends Fragment {

    public ThankYouFragment() { }

    @BindView(R.id.btDone)
    Button mBtDone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_thank_you, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding happens here, after the view exists, so mBtDone is non-null only from this point
        // on.
        ButterKnife.bind(this, view);

        // The cast requires getActivity() to return an AppCompatActivity; any other host throws
        // ClassCastException.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        mBtDone.setOnClickListener(this::onDoneClicked);
    }

    /**
     * Done calls finish() on the result of getActivity() rather than popping just this fragment.
     */
    private void onDoneClicked(View v) {
        getActivity().finish();
    }
}
