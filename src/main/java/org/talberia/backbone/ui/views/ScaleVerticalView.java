/*
 * A vertical slider scale that implements IScaleView. Its progress text and interval labels are
 * LocalWebView instances, so they render HTML. setIntervalLabels replaces the fixed min and max
 * labels with one web view per label, stacked in equal-height slots. It then shifts the scale
 * horizontally according to the length of the longest label. Interval and min/max setters work as
 * in the horizontal scale, and setVisibilty switches to a two-tick form with the texts in the
 * value views.
 */
package org.talberia.backbone.ui.views;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.sydalio.android.Sydalio;
import com.thread.threadexternallibraries.widget.IndicatorSeekBar;

import java.util.ArrayList;
import java.util.Collections;

import org.talberia.backbone.R;

public class ScaleVerticalView extends RelativeLayout implements IScaleView{

    /**
     * A web view rather than a TextView, which is why getProgressText returns null.
     */
    private LocalWebView tvProgress;
    private IndicatorSeekBar seekBar;
    public TextView tvMaxLabel;
    public TextView tvMinLabel;

    public ScaleVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);


        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.rsb_vertical_scale_view, this, true);

        seekBar = (IndicatorSeekBar) findViewById(R.id.indicator_seekbar);
        tvProgress = (LocalWebView) findViewById(R.id.tvProgress);
        tvMaxLabel = (TextView) findViewById(R.id.tvMaxLabel);
        tvMinLabel = (TextView) findViewById(R.id.tvMinLabel);
        // Default max and min texts come from resources; setIntervalLabels hides these views.
        Sydalio.setText(tvMaxLabel, Sydalio.getString(getResources(), R.string.rsb_max));
        Sydalio.setText(tvMinLabel, Sydalio.getString(getResources(), R.string.rsb_min));

        this.setFilterTouchesWhenObscured(true);
    }

    @Override
    public TextView getProgressText() {
        return null;
    }

    @Override
    public IndicatorSeekBar getSeekBar() {
        return seekBar;
    }

    @Override
    public void setIntervalLabels(ArrayList<String> stringArrayList) {
        // A null list leaves the current labels untouched.
        if(stringArrayList == null) {
            return;
        }
        // Reverses the caller's list in place, so its last entry ends up at the top of the stack.
        Collections.reverse(stringArrayList);
        LinearLayout labelContainer = (LinearLayout) findViewById(R.id.labelContainer);
        labelContainer.removeAllViews();
        findViewById(R.id.tvMinLabel).setVisibility(GONE);
        findViewById(R.id.tvMaxLabel).setVisibility(GONE);
        //create labels
        int maxnumber=0;
        int position = -1;
        for ( String text: stringArrayList) {
            position++;


            LocalWebView tvLabel = new LocalWebView(getContext());
            // A weight of 1 gives every slot an equal share of the container's height.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    1.0f
            );

            FrameLayout mainContainer = new FrameLayout(getContext());
            mainContainer.setLayoutParams(params);
            FrameLayout.LayoutParams lparams =
                    new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
            // first label at the top, last at the bottom, the rest centered
            if(position==0){
                // A single label is both first and last, and it gets TOP.
                lparams.gravity = Gravity.TOP;
            }
            else if(position == stringArrayList.size()-1){
                lparams.gravity = Gravity.BOTTOM;
            } else {
                lparams.gravity = Gravity.CENTER;
            }
            tvLabel.setLayoutParams(lparams);

            tvLabel.setVerticalScrollBarEnabled(false);
            tvLabel.setHorizontalScrollBarEnabled(false);

            mainContainer.addView(tvLabel);
            // The label is rendered as HTML with an empty base URL; links in it go through
            // LocalWebView's link handling.
            tvLabel.loadDataWithBaseURL("", text, "text/html", "utf-8", "");
            labelContainer.addView(mainContainer);

            // Length is measured on the plain text with markup stripped, and the longest is kept.
            Spanned formattedText = Html.fromHtml(text);
            String span = formattedText.toString();
            if (span.length() > maxnumber) {
                maxnumber = span.length();
            }
        }

        float maxnumberProportion = maxnumber;
        // The value works out to 6 divided by the longest length and is then held within 0.1..0.5.
        // For example, 10 characters give 0.6, capped at 0.5; 20 give 0.3; 100 give 0.06, raised
        // to 0.1. With no text, the float division gives infinity and the bias becomes 0.5.
        float val =  144 /2f / (maxnumberProportion*12);
        float l = 0;
        if (val > 0.5f) {
            l = Math.min(0.5f, val);
        } else {
            l = Math.max(0.1f, val);
        }
        ConstraintLayout layout = (ConstraintLayout)findViewById(R.id.container);
        ConstraintSet constraint = new ConstraintSet();
        constraint.clone(layout);
        // Applies the bias to scaleContainer on a clone of the container's constraints, so longer
        // labels push the scale further left.
        constraint.setHorizontalBias(R.id.scaleContainer, l);
        constraint.applyTo(layout);


    }

    @Override
    public void setIntervals(int minValue, int maxValue, int numberOfIntervals) {
        // Same clamping as the horizontal scale: counts outside 0..50 become 2.
        if(numberOfIntervals < 0 || numberOfIntervals > 50) {
            numberOfIntervals = 2;
        }
        seekBar.setMax(maxValue);
        seekBar.setMin(minValue);
        seekBar.setTickCount(numberOfIntervals);
    }

    @Override
    public void setMinMaxLabels(String min, String max) {
        Sydalio.setText((TextView)findViewById(R.id.tvMinLabel), Html.fromHtml(String.valueOf(min)));
        Sydalio.setText((TextView)findViewById(R.id.tvMaxLabel), Html.fromHtml(String.valueOf(max)));
    }

    @Override
    public void setMinMaxValues(String min, String max) {
        Sydalio.setText((TextView)findViewById(R.id.tvMinValue), Html.fromHtml(String.valueOf(min)));
        Sydalio.setText((TextView)findViewById(R.id.tvMaxValue), Html.fromHtml(String.valueOf(max)));
    }

    @Override
    public void setProgressText(String progressText) {
        // Wrapped in a body with zero margin and centered text, so the value sits centered in the
        // web view.
        String html = "<body style=\"margin:0 auto;text-align:center;\">" + progressText + "</body>";
        tvProgress.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
    }

    @Override
    public void setProgressTextVisibility(int visibility) {
        tvProgress.setVisibility(visibility);
    }

    @Override
    public void setVisibilty(String mLabels, String maxLabels) {
        // Unlike the horizontal scale, the given texts go into the value views, while the label
        // views and the progress view are hidden.
        seekBar.setTickCount(2);
        Sydalio.setText((TextView) findViewById(R.id.tvMinValue),Html.fromHtml(String.valueOf(mLabels)));
        Sydalio.setText((TextView) findViewById(R.id.tvMaxValue),Html.fromHtml(String.valueOf(maxLabels)));
        findViewById(R.id.tvMinLabel).setVisibility(INVISIBLE);
        findViewById(R.id.tvMaxLabel).setVisibility(INVISIBLE);
        findViewById(R.id.tvProgress).setVisibility(INVISIBLE);
    }

    public ScaleVerticalView(Context context, AttributeSet attrs, LayoutInflater inflater, boolean hideProgressBar, boolean useNewScale) {
        super(context, attrs);

        // useNewScale picks the newscale layout; hideProgressBar makes the progress view
        // INVISIBLE, so it still keeps its space.
        if (useNewScale) {
            inflater.inflate(R.layout.rsb_vertical_scale_view_newscale, this, true);
        } else {
            inflater.inflate(R.layout.rsb_vertical_scale_view, this, true);
        }

        seekBar = (IndicatorSeekBar) findViewById(R.id.indicator_seekbar);
        tvProgress = (LocalWebView) findViewById(R.id.tvProgress);
        tvMaxLabel = (TextView) findViewById(R.id.tvMaxLabel);
        tvMinLabel = (TextView) findViewById(R.id.tvMinLabel);
        Sydalio.setText(tvMaxLabel, Sydalio.getString(getResources(), R.string.rsb_max));
        Sydalio.setText(tvMinLabel, Sydalio.getString(getResources(), R.string.rsb_min));

        this.setFilterTouchesWhenObscured(true);
        if (hideProgressBar) {
            tvProgress.setVisibility(INVISIBLE);
        }
    }
}
