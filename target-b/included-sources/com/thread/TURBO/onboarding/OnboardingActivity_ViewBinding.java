package com.thread.TURBO.onboarding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.thread.TURBO.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class OnboardingActivity_ViewBinding implements Unbinder {
  private OnboardingActivity target;

  private View ivCloseView;

  public OnboardingActivity_ViewBinding(final OnboardingActivity target, View source) {
    this.target = target;

    View view;
    // Each id and field here must match a @BindView field of OnboardingActivity and a view in
    // activity_onboarding.
    target.mBtJoinStudy = Utils.findRequiredViewAsType(source, R.id.btJoinStudy, "field 'mBtJoinStudy'", Button.class);
    target.mTvSignIn = Utils.findRequiredViewAsType(source, R.id.tvSignIn, "field 'mTvSignIn'", TextView.class);
    target.mPagerIndicator = Utils.findRequiredViewAsType(source, R.id.viewPagerCountDots, "field 'mPagerIndicator'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'mIvClose' and method 'close'");
    target.mIvClose = Utils.castView(view, R.id.iv_close, "field 'mIvClose'", ImageView.class);
    ivCloseView = view;
    // Tapping iv_close calls close(), which clears lifecycleReady and finishes the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.close(view);
      }
    });
    target.viewPagerIndicator = Utils.findRequiredViewAsType(source, R.id.viewPagerIndicator, "field 'viewPagerIndicator'", RelativeLayout.class);
    target.viewContainer = Utils.findRequiredViewAsType(source, R.id.rl_view_container, "field 'viewContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    OnboardingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtJoinStudy = null;
    target.mTvSignIn = null;
    target.mPagerIndicator = null;
    target.mIvClose = null;
    target.viewPagerIndicator = null;
    target.viewContainer = null;

    ivCloseView.setOnClickListener(null);
    ivCloseView = null;
  }
}
