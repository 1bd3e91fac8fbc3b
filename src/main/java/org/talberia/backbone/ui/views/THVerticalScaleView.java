/*
 * A scale widget that inflates a layout with a seek bar, tick dividers, number labels and min/max
 * texts, and caches the main children after their first lookup by id. Callers set the range
 * through setIntervals or setLabels, which set the seek bar's max. setIntervals also builds 100
 * weighted divider views once, adds number labels at the top, middle and bottom ticks, and then
 * pads the end dividers. The label, value and color setters update the inflated children directly.
 */
package org.talberia.backbone.ui.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sydalio.android.Sydalio;

import org.talberia.backbone.R;

public class THVerticalScaleView extends RelativeLayout {

    // Android View Stuff
    // -----------------
    private LinearLayout intervalsLayout;

    /**
     * Holds the tick number labels; because it is a FrameLayout, each label is placed by its
     * gravity rather than stacked.
     */
    private FrameLayout intervalsNumberLayout;

    private SeekBar mSeekBar;

    /**
     * This field is public but is still filled lazily by getProgressText, so a direct read before
     * that call may see null.
     */
    public TextView mProgressTV;
    /**
     * Pixel paddings that setIntervals applies to the first and last dividers.
     */
    private final int TOP_PADDING = 0;
    private final int BOTTOM_PADDING = 5;


    public THVerticalScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // inflate views from XML
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);

        // attachToRoot true makes the inflated views children of this layout, and the findViewById
        // lookups below depend on that.
        inflater.inflate(R.layout.rsb_th_scale_view_vertical_new, this, true);

        // Touches are dropped while another visible window covers this view.
        setFilterTouchesWhenObscured(true);
    }

    private void alignDividerToBelowOfPrevious(View theView) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup
                .LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With the parent's weightSum of 100, weight 1 gives each of the 100 dividers an equal
        // hundredth of the free space along the layout's orientation.
        params.weight = 1;
        theView.setLayoutParams(params);
    }

    private void alignNumberToBelowOfPrevious(View theView, int i) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Places a label by its tick index: 0 at the top, 49 centered, 99 at the bottom. Labels up
        // to index 50 get an 18 px left margin and later ones get 20 px.
        int gravity;
        if(i == 0) {
            gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
        } else if( i > 50) {
            gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
        } else {
            gravity = Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL;
        }
        params.gravity = gravity;
        params.leftMargin = (i == 0 || i <= 50) ? 18 : 20;
        theView.setLayoutParams(params);

    }

    private void displayIntervals(int numberOfIntervals, int minNumber, int maxNumber) {
        // Runs only while the divider layout is empty, so repeated calls don't add a second set of
        // views.
        if (getIntervalsLayout().getChildCount() == 0) {
            int n = 100;
            getIntervalsLayout().setWeightSum(n);
            for (int i = 0; i < n; i++) {
                TextView theDivider = null;
                TextView theNumberView = null;
                // Only indices 0, 49 and 99 get a number label, and each label is prefixed with
                // the large dash.
                if (49 == i || i == 0 || i == n-1) {  // 2 ends always displayed, plus middle one
                    theDivider = new TextView(getContext());
                    theNumberView = new TextView(getContext());
                    theNumberView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                    // Index 99 shows maxNumber, index 49 (99/2) shows the integer midpoint and
                    // index 0 shows minNumber; for example, min 1 and max 10 give labels 1, 5 and
                    // 10.
                    Sydalio.setText(theNumberView, (n-1 == i) ? Sydalio.getString(getContext(),R.string.rsb_dash_large) + " " + maxNumber :
                        (n-1) / 2 == i ? Sydalio.getString(getContext(),R.string.rsb_dash_large) + " " + String.valueOf((minNumber+maxNumber)/2) :  Sydalio.getString(getContext(),R.string.rsb_dash_large) + " " + String.valueOf(minNumber));

                    theNumberView.setTextColor(ContextCompat.getColor(getContext(), R.color.rsb_tick_mark_color));
                    theNumberView.setTypeface(null, Typeface.BOLD);
                    theDivider.setTextSize(TypedValue.COMPLEX_UNIT_SP, 2f);
                } else {
                    theDivider = new TextView(getContext());
                    theDivider.setTextSize(TypedValue.COMPLEX_UNIT_SP, 3f);
                }

                Sydalio.setText(theDivider,R.string.rsb_dash_small);
                theDivider.setTypeface(null, Typeface.BOLD);

                // On labelled ticks the small-dash divider is hidden but keeps its weighted space.
                // Its font padding and line spacing are removed so that slot stays as tight as the
                // others.
                if (theNumberView != null) {
                    alignNumberToBelowOfPrevious(theNumberView, i);
                    getNumberIntervalsLayout().addView(theNumberView);
                    theDivider.setVisibility(INVISIBLE);
                    theDivider.setIncludeFontPadding(false);
                    theDivider.setLineSpacing(0f, 0f);
                }

                theDivider.setTextColor(ContextCompat.getColor(getContext(), R.color.rsb_black));
                theDivider.setGravity(Gravity.CENTER);
                // Ids equal the index 0..99, which matches the getChildAt indexes the padding
                // methods use.
                theDivider.setId(i);
                alignDividerToBelowOfPrevious(theDivider);
                getIntervalsLayout().addView(theDivider);
            }
        }
    }



    private int getSeekBarThumbWidth() {
        // Pixel offset of the thumb width dimension, truncated to an int.
        return getResources().getDimensionPixelOffset(R.dimen.rsb_seekbar_thumb_width);
    }

    /**
     * setPadding replaces all four sides, so this clears any other padding on that divider.
     * getChildAt returns null for an index outside the children, and setPadding then fails.
     */
    public void alignBottomPadding(int bottomPadding, int index) {

        View theDivider;
        theDivider = getIntervalsLayout().getChildAt(index);
        theDivider.setPadding(0, 0, 0, bottomPadding);
    }

    /**
     * Works like alignBottomPadding but sets only the top side, clearing the bottom.
     */
    public void alignTopPadding(int topPadding, int index) {

        View theDivider;
        theDivider = getIntervalsLayout().getChildAt(index);
        theDivider.setPadding(0, topPadding, 0, 0);
    }

    public LinearLayout getIntervalsLayout() {
        // Looked up once and cached, so later calls reuse the same reference.
        if (intervalsLayout == null) {
            intervalsLayout = (LinearLayout) findViewById(R.id.dividersVertical);
        }
        return intervalsLayout;
    }

    public FrameLayout getNumberIntervalsLayout() {
        if (intervalsNumberLayout == null) {
            intervalsNumberLayout = (FrameLayout) findViewById(R.id.dividersNumberVertical);
        }
        return intervalsNumberLayout;
    }

    public TextView getProgressText() {
        if (mProgressTV == null) {
            mProgressTV = (TextView) findViewById(R.id.progressTV);
        }
        return mProgressTV;
    }

    public SeekBar getSeekBar() {
        if (mSeekBar == null) {
            mSeekBar = (SeekBar) findViewById(R.id.seekBarVertical);
        }
        return mSeekBar;
    }

    public void hideDividers() {
        // INVISIBLE keeps the dividers' space, so the surrounding layout doesn't shift. The number
        // labels sit in a separate layout and stay shown.
        getIntervalsLayout().setVisibility(INVISIBLE);
    }

    /**
     * A null text becomes an empty label. HTML markup is parsed only when allowHtml is set;
     * otherwise the raw string is shown.
     */
    public void initMinMaxLabel(String min, String max, boolean allowHtml) {

        TextView minLabelView = (TextView) findViewById(R.id.minLabelTV);
        TextView maxLabelView = (TextView) findViewById(R.id.maxLabelTV);
        CharSequence minText = min;
        if (min != null) {
            if (allowHtml) {
                minText = Html.fromHtml(min);
            }
        } else {
            minText = "";
        }
        Sydalio.setText(minLabelView, minText);
        CharSequence maxText = max;
        if (max != null) {
            if (allowHtml) {
                maxText = Html.fromHtml(max);
            }
        } else {
            maxText = "";
        }
        Sydalio.setText(maxLabelView, maxText);
    }

    public void initMinMaxValues(String first, String second) {
        TextView minValueView = (TextView) findViewById(R.id.minValueTV);
        TextView maxValueView = (TextView) findViewById(R.id.maxValueTV);
        // String.valueOf turns a null argument into the text "null", unlike initMinMaxLabel.
        Sydalio.setText(minValueView, String.valueOf(first));
        Sydalio.setText(maxValueView, String.valueOf(second));
    }

    public void setIntervals(int numberOfIntervals, int minNumber, int maxNumber) {
        // A positive interval count builds the divider scale before its first and last children
        // are padded, so those children must exist at that point.
        if (numberOfIntervals > 0) {
            getSeekBar().setMax(minNumber - maxNumber);
            displayIntervals(numberOfIntervals, minNumber, maxNumber);
            alignTopPadding(TOP_PADDING, 0);
            alignBottomPadding(BOTTOM_PADDING, getIntervalsLayout().getChildCount() - 1);

        } else {
            // Without intervals, minNumber acts as a count of steps: 5 gives a max of 4, and
            // values of 1 or less leave the max unchanged.
            if (minNumber > 1) {
                getSeekBar().setMax(minNumber - 1);
            }
        }
    }



    public void setLabels(int count) {
        // Positions start at 0, so 5 labels give a max of 4.
        getSeekBar().setMax(count - 1);
    }

    // SET SEEKBAR PROGRESS COLOR
    public void setSeekBarProgressColor(int color) {
        // SRC_IN keeps the drawable's shape and alpha and replaces its colors with the given one.
        getSeekBar().getProgressDrawable().setColorFilter(color, android.graphics.PorterDuff.Mode
                .SRC_IN);
    }

    // SET SEEKBAR THUMB COLOR
    public void setSeekBarThumbColor(int color) {
        // Applies the same tint to the thumb drawable.
        getSeekBar().getThumb().setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);
    }

    public void showDividers() {
        getIntervalsLayout().setVisibility(VISIBLE);
    }

}
