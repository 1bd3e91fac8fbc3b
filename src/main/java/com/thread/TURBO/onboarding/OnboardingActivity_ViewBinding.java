package com.thread.TURBO.onboarding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.thread.TURBO.R;

import e2.b_2;
import e2.c_2;

public class OnboardingActivity_ViewBinding implements Unbinder {
  private OnboardingActivity target;

  private View ivCloseView;

  public OnboardingActivity_ViewBinding(final OnboardingActivity target, View source) {
    this.target = target;

    View view;
    // Each id and field here must match a @BindView field of OnboardingActivity and a view in
    // activity_onboarding.
    target.mBtJoinStudy = c_2.e(source, R.id.btJoinStudy, "field 'mBtJoinStudy'", Button.class);
    target.mTvSignIn = c_2.e(source, R.id.tvSignIn, "field 'mTvSignIn'", TextView.class);
    target.mPagerIndicator = c_2.e(source, R.id.viewPagerCountDots, "field 'mPagerIndicator'", LinearLayout.class);
    view = c_2.d(source, R.id.iv_close, "field 'mIvClose' and method 'close'");
    target.mIvClose = c_2.b(view, R.id.iv_close, "field 'mIvClose'", ImageView.class);
    ivCloseView = view;
    // Tapping iv_close calls close(), which clears lifecycleReady and finishes the activity.
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View view) {
        target.close(view);
      }
    });
    target.viewPagerIndicator = c_2.e(source, R.id.viewPagerIndicator, "field 'viewPagerIndicator'", RelativeLayout.class);
    target.viewContainer = c_2.e(source, R.id.rl_view_container, "field 'viewContainer'", RelativeLayout.class);
  }
}
