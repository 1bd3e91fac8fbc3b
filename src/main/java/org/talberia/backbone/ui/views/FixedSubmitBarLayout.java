package org.talberia.backbone.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewStub;
import android.widget.FrameLayout;

import org.talberia.backbone.R;
import org.talberia.backbone.ui.step.layout.StepLayout;

/**
 * A step layout whose content scrolls above a SubmitBar fixed at the bottom. Subclasses name their
 * content layout.
 */
public abstract class FixedSubmitBarLayout extends FrameLayout implements StepLayout
{
    protected SubmitBar submitBar;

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
    }
}
