/*
 * Shows the first onboarding page: a study name, an optional description and an email consent
 * link. newInstance stores title and details in the fragment arguments under "title" and "desc",
 * and onCreate reads them back. onCreateView inflates fragment_welcome, binds the views and sets
 * the texts through Sydalio. Tapping the consent text calls ConsentFormUtils.emailConsent with the
 * fragment's context.
 */
package com.thread.TURBO.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.R;
import com.thread.TURBO.utils.ConsentFormUtils;

public class WelcomeScreen extends Fragment implements View.OnClickListener {

    private String title;
    private String details;

    @BindView(R.id.tvStudyName)
    TextView mTvStudyName;
    @BindView(R.id.tvStudyDesc)
    TextView mTvStudyDesc;
    @BindView(R.id.tvEmailConsent)
    TextView tvEmailConsent;

    /**
     * Values travel in the arguments Bundle, which the framework keeps when it recreates the
     * fragment, so no constructor parameters are needed.
     */
    public static WelcomeScreen newInstance(String title, String details) {
        WelcomeScreen myFragment = new WelcomeScreen();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("desc", details);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, title and details stay null.
        if (getArguments() != null) {
            title = getArguments().getString("title");
            details = getArguments().getString("desc");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvEmailConsent: {
                ConsentFormUtils.emailConsent(getContext());
            }
            break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_welcome, container, false);
        ButterKnife.bind(this, rootView);
        Sydalio.setText(mTvStudyName, title);
        // The title is set even when null, but a null description leaves the text the layout
        // already gives the view.
        if (details != null) {
            Sydalio.setText(mTvStudyDesc, details);
        }
        tvEmailConsent.setOnClickListener(this);
        return rootView;
    }
}
