/*
 * Card that inflates its layout into itself and keeps the title, subtitle, expand button and
 * LineChart views it finds; the setters forward to those views. Every constructor runs init, so
 * the four fields are filled before any setter can run. A layout lacking one of the ids leaves
 * that field null, and its setter then throws.
 */
package com.thread.widget.graph;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.ImageViewCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.sydalio.android.Sydalio;
import com.thread.TURBO.R;

/**
 * Card with a title, a subtitle, an expand button and a line chart of the card's data points.
 */
public class LineChartCard extends CardView {

    private TextView titleView;
    private TextView subTitleView;
    private ImageView expandView;
    private LineChart chart;

    public LineChartCard(Context context) {
        super(context);
        init();
    }

    public LineChartCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineChartCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // attachToRoot true puts the inflated views directly inside this card, so findViewById on
        // the card finds them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_line_chart_card, this, true);
        titleView = findViewById(R.id.chart_title);
        subTitleView = findViewById(R.id.chart_subtitle);
        expandView = findViewById(R.id.chart_expand);
        chart = findViewById(R.id.line_chart);
    }

    public void setTitle(String title) {
        Sydalio.setText(titleView, title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setSubTitle(String subTitle) {
        Sydalio.setText(subTitleView, subTitle);
    }

    public void setExpandTintColor(int color) {
        // valueOf gives the same tint in every view state.
        ImageViewCompat.setImageTintList(expandView, ColorStateList.valueOf(color));
    }

    /**
     * Called with the expand button when it is tapped.
     */
    public void setExpandAction(ExpandAction action) {
        // The listener receives the tapped view, which is expandView.
        expandView.setOnClickListener(action::onExpand);
    }

    public void setData(LineData data) {
        chart.setData(data);
        // Setting data alone does not repaint the chart, so invalidate forces a redraw with the
        // new data.
        chart.invalidate();
    }

    /**
     * Formats the labels under the chart (the x axis).
     */
    public void setValueFormatter(IAxisValueFormatter formatter) {
        // Only the x axis gets the formatter; the y axes keep theirs.
        chart.getXAxis().setValueFormatter(formatter);
    }

    /**
     * Exposes the chart for settings that the setters here do not cover.
     */
    public LineChart getChart() {
        return chart;
    }

    /**
     * What the expand button does.
     */
    public interface ExpandAction {
        void onExpand(View view);
    }
}
