/*
 * A horizontal slider scale that implements IScaleView. Each constructor inflates one of three
 * layouts into this view and keeps its seek bar and progress text. Interval settings go to the
 * IndicatorSeekBar, while label and value texts are parsed as HTML into the layout's text views.
 * setVisibilty switches to a two-tick form that shows only the min and max labels.
 */
package org.talberia.backbone.ui.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydalio.android.Sydalio;
import com.thread.threadexternallibraries.widget.IndicatorSeekBar;

import java.util.ArrayList;

import org.talberia.backbone.R;

public class ScaleHorizontalView extends RelativeLayout implements IScaleView{

    private TextView tvProgress;
    private IndicatorSeekBar seekBar;

    public ScaleHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);


        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Always uses the standard horizontal layout.
        inflater.inflate(R.layout.rsb_horizontal_scale_view, this, true);

        seekBar = (IndicatorSeekBar) findViewById(R.id.indicator_seekbar);
        tvProgress = (TextView) findViewById(R.id.tvProgress);

        this.setFilterTouchesWhenObscured(true);
    }

    @Override
    public TextView getProgressText() {
        return tvProgress;
    }

    @Override
    public IndicatorSeekBar getSeekBar() {
        return seekBar;
    }

    @Override
    public void setIntervalLabels(ArrayList<String> stringArrayList) {
        // Labels go to the seek bar as tick texts, in list order.
        seekBar.customTickTexts(stringArrayList.toArray(new String[] {}));
    }

    @Override
    public void setIntervals(int minValue, int maxValue, int numberOfIntervals) {
        // Counts outside 0..50 fall back to 2, e.g. 60 or -1 become 2, while 0 and 50 are kept.
        if(numberOfIntervals < 0 || numberOfIntervals > 50) {
            numberOfIntervals = 2;
        }
        seekBar.setMax(maxValue);
        seekBar.setMin(minValue);
        seekBar.setTickCount(numberOfIntervals);
    }

    @Override
    public void setMinMaxLabels(String min, String max) {
        // String.valueOf turns a null argument into the text null, and Html.fromHtml renders any
        // markup in the label.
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
        ScaleViewUtils.setLabel(this, progressText);
    }

    @Override
    public void setProgressTextVisibility(int visibility) {
        ScaleViewUtils.setProgress(this, visibility);
    }

    @Override
    public void setVisibilty(String mLabels, String maxLabels) {
        // Forces two ticks and hides the progress, value and VAS label views, so only the min and
        // max labels remain, showing the given texts.
        seekBar.setTickCount(2);
        findViewById(R.id.tvProgress).setVisibility(INVISIBLE);
        findViewById(R.id.tvMinValue).setVisibility(INVISIBLE);
        findViewById(R.id.tvMaxValue).setVisibility(INVISIBLE);
        findViewById(R.id.tvVASMinLable).setVisibility(INVISIBLE);
        findViewById(R.id.tvVasMaxLable).setVisibility(INVISIBLE);
        findViewById(R.id.tvMinLabel).setVisibility(VISIBLE);
        findViewById(R.id.tvMaxLabel).setVisibility(VISIBLE);
        Sydalio.setText((TextView) findViewById(R.id.tvMinLabel),Html.fromHtml(String.valueOf(mLabels)));
        Sydalio.setText((TextView) findViewById(R.id.tvMaxLabel),Html.fromHtml(String.valueOf(maxLabels)));
    }

    public ScaleHorizontalView(Context context, AttributeSet attrs, boolean hideProgress) {
        super(context, attrs);


        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // hideProgress picks the feedback layout instead of the standard one; the ids below are
        // looked up in whichever layout was inflated.
        if(hideProgress) {
            inflater.inflate(R.layout.rsb_horizontal_scale_view_feedback, this, true);
        } else {
            inflater.inflate(R.layout.rsb_horizontal_scale_view, this, true);
        }

        seekBar = (IndicatorSeekBar) findViewById(R.id.indicator_seekbar);
        tvProgress = (TextView) findViewById(R.id.tvProgress);

        this.setFilterTouchesWhenObscured(true);
    }

    public ScaleHorizontalView(Context context, AttributeSet attrs, LayoutInflater inflater, boolean useNewScale) {
        super(context, attrs);

        // Uses the caller's inflater; useNewScale selects the newscale layout.
        if (useNewScale) {
            inflater.inflate(R.layout.rsb_horizontal_scale_view_newscale, this, true);
        } else {
            inflater.inflate(R.layout.rsb_horizontal_scale_view, this, true);
        }
        seekBar = (IndicatorSeekBar) findViewById(R.id.indicator_seekbar);
        tvProgress = (TextView) findViewById(R.id.tvProgress);

        this.setFilterTouchesWhenObscured(true);
    }
}
