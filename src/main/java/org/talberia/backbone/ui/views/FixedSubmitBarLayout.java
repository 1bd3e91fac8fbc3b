package org.talberia.backbone.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.talberia.backbone.R;
import org.talberia.backbone.ui.step.layout.StepLayout;

/**
 * A step layout whose content scrolls behind a SubmitBar fixed at the bottom; a spacer (the guide)
 * at the end of the content keeps the bar from covering it. Subclasses name their content layout.
 */
public abstract class FixedSubmitBarLayout extends FrameLayout implements StepLayout
{
    protected SubmitBar submitBar;
    protected ScrollView scrollView;
    /**
     * Space as tall as the bar at the end of the content; hidden together with the bar.
     */
    protected View submitBarGuide;
    /**
     * Help row under the content, hidden until a subclass shows it; tvHelp is its link.
     */
    protected LinearLayout llHelp;
    protected TextView tvHelp;
    /**
     * Kept so that they can be taken off the window's observer when the layout leaves it.
     */
    private final ViewTreeObserver.OnScrollChangedListener onScrollChanged = this::placeSubmitBar;
    private final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayout = this::placeSubmitBar;

    public FixedSubmitBarLayout(Context context)
    {
        super(context);
        init();
    }

    public FixedSubmitBarLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public FixedSubmitBarLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    public FixedSubmitBarLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * The layout put above the submit bar.
     */
    public abstract int getContentResourceId();

    private void init()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.rsb_layout_fixed_submit_bar, this, true);
        ViewStub contentStub = (ViewStub) findViewById(R.id.rsb_content_container);
        contentStub.setLayoutResource(getContentResourceId());
        contentStub.inflate();
        submitBar = (SubmitBar) findViewById(R.id.rsb_submit_bar);
        scrollView = (ScrollView) findViewById(R.id.rsb_content_container_scrollview);
        submitBarGuide = findViewById(R.id.rsb_submit_bar_guide);
        llHelp = (LinearLayout) findViewById(R.id.rsb_fixed_help_layout);
        tvHelp = (TextView) findViewById(R.id.rsb_fixed_help_text);
    }

    /**
     * Makes the bar ride on the end of the content: it stays at the bottom edge once the end is in
     * view, and further down, with the guide, while the content runs on below the screen.
     */
    protected void setScrollViewProperties()
    {
        scrollView.getViewTreeObserver().addOnScrollChangedListener(onScrollChanged);
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayout);
    }

    /**
     * A step layout leaves the window for good when the next step is shown. The scroll view is
     * detached before this layout, so the window's observer is reached through this layout.
     */
    @Override
    protected void onDetachedFromWindow()
    {
        getViewTreeObserver().removeOnScrollChangedListener(onScrollChanged);
        getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayout);
        super.onDetachedFromWindow();
    }

    private void placeSubmitBar()
    {
        int guideTop = submitBarGuide.getTop() - scrollView.getScrollY();
        int barTop = scrollView.getHeight() - submitBar.getHeight();
        submitBar.setTranslationY(Math.max(0, guideTop - barTop));
    }
}
