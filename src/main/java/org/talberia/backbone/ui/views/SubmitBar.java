package org.talberia.backbone.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;

import com.sydalio.android.Sydalio;

import java.util.concurrent.TimeUnit;

import org.talberia.backbone.R;

import rx.functions.Action1;

/**
 * The bar at the bottom of a step: a positive (next) and a negative (skip, cancel) button.
 */
public class SubmitBar extends LinearLayout
{
    private static final float DISABLED_ALPHA = 0.4f;

    private final TextView positiveView;
    private final TextView negativeView;

    public SubmitBar(Context context)
    {
        this(context, null);
    }

    public SubmitBar(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SubmitBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.rsb_submit_bar, this, true);
        positiveView = (TextView) findViewById(R.id.rsb_submit_bar_positive);
        negativeView = (TextView) findViewById(R.id.rsb_submit_bar_negative);
    }

    public void setPositiveTitle(int titleResId)
    {
        Sydalio.setText(positiveView, titleResId);
    }

    public void setPositiveTitle(String title)
    {
        Sydalio.setText(positiveView, title);
    }

    /**
     * Runs the action on a tap; taps within half a second of the last one are dropped.
     */
    public void setPositiveAction(Action1<Object> submit)
    {
        RxView.clicks(positiveView).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(submit);
    }

    public View getPositiveActionView()
    {
        return positiveView;
    }

    /**
     * A disabled button is drawn faded.
     */
    public void setPositiveActionViewEnabled(boolean enabled)
    {
        positiveView.setEnabled(enabled);
        positiveView.setAlpha(enabled ? 1f : DISABLED_ALPHA);
    }

    public void setNegativeTitle(int titleResId)
    {
        Sydalio.setText(negativeView, titleResId);
    }

    public void setNegativeTitle(String title)
    {
        Sydalio.setText(negativeView, title);
    }

    /**
     * Runs the action on a tap; taps within half a second of the last one are dropped.
     */
    public void setNegativeAction(Action1<Object> submit)
    {
        RxView.clicks(negativeView).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(submit);
    }

    public View getNegativeActionView()
    {
        return negativeView;
    }
}
