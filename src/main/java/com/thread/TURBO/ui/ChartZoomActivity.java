/*
 * Shows one chart card enlarged in the item_chart_land layout. onCreate takes the card at the
 * "position" extra from the "graph_list" parcelable list and builds a single line data set from
 * its points, with each point's list index as x. The x axis shows each point's date as M/d. For
 * survey cards the right axis is fixed to the first point's range and labelled only at its ends.
 * Tapping the card's expand control closes the activity.
 */
package com.thread.TURBO.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import com.sydalio.android.Sydalio;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.thread.TURBO.R;
import com.thread.TURBO.model.ChartCard;
import com.thread.TURBO.model.DataPoint;
import com.thread.widget.graph.LineChartCard;

import app.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ChartZoomActivity extends BaseActivity {
    private ChartCard chartCard;
    private List<DataPoint> dataPoints;

    /**
     * Each point becomes an Entry whose x is its index, so x runs from 0 to n-1 no matter how far
     * apart the dates are; DateAxisValueFormatter maps that index back to a date.
     */
    private LineData createLineData(String type, List<DataPoint> points, int color) {
        ArrayList<Entry> entries = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            entries.add(new Entry(i, points.get(i).yValue));
        }

        LineDataSet dataSet = new LineDataSet(entries, "");
        dataSet.setCircleColor(color);
        dataSet.setCircleRadius(4.0f);
        dataSet.setDrawCircleHole(true);
        dataSet.setLineWidth(2f);
        dataSet.setDrawValues(false);
        dataSet.setColor(color);
        dataSet.setValueTextColor(color);
        dataSet.setDrawHighlightIndicators(false);
        // Plotting against the right axis ties the line to the axis that the survey branch in
        // onCreate sets up.
        dataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);

        // Non-survey lines get a filled area under the line; survey lines are drawn as a line
        // only.
        if (!isSurvey(type)) {
            // Fill below the line with a gradient from the line color to white
            int[] colorList = new int[] {color, ContextCompat.getColor(this, R.color.white)};
            GradientDrawable fillDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colorList);
            fillDrawable.setAlpha(200);
            dataSet.setFillDrawable(fillDrawable);
            dataSet.setDrawFilled(true);
        }

        LineData lineData = new LineData(dataSet);

        return lineData;
    }

    /**
     * Matches "survey" without regard to case, so "Survey" also counts.
     */
    private boolean isSurvey(String type) {
        if ("survey".equalsIgnoreCase(type)) {
            return true;
        }
        return false;
    }

    /**
     * The Object parameter lets this method serve as the card's expand action by method reference;
     * its value is not used.
     */
    private void finishActivity(Object view) {
        finish();
    }

    /**
     * Labels only the two values taken from the first data point, its minimum and maximum. With
     * customScale they show minLabel and maxLabel, otherwise the numbers as text; for instance,
     * with min 0 and max 10, an axis value of 5 shows an empty string. The list must hold at least
     * one point.
     */
    private class LabelAxisValueFormatter implements IAxisValueFormatter {

        private SparseArray<String> labelsByValue;
        LabelAxisValueFormatter(List<DataPoint> yVals) {
            labelsByValue = new SparseArray<>();
            if(yVals.get(0).scaleType.equalsIgnoreCase("customScale")){
                labelsByValue.put(yVals.get(0).minValue, yVals.get(0).minLabel);
                labelsByValue.put(yVals.get(0).maxValue, yVals.get(0).maxLabel);
            } else {
                labelsByValue.put(yVals.get(0).minValue, ""+yVals.get(0).minValue);
                labelsByValue.put(yVals.get(0).maxValue, ""+yVals.get(0).maxValue);
            }
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // The axis value is cut to an int before lookup, so 9.7 looks up 9 and gets no label
            // unless 9 is the minimum or maximum.
            String label = labelsByValue.get((int) value);
            return (label == null) ? "" : label;
        }
    }

    private class DateAxisValueFormatter implements IAxisValueFormatter {

        private List<DataPoint> localDataSet;

        DateAxisValueFormatter(List<DataPoint> dataSet) {
            this.localDataSet = dataSet;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // The index is reduced modulo the list size so it stays in range; with 5 points, a
            // value of 5 shows the date of point 0.
            return (String) DateFormat.format("M/d", localDataSet.get(((int) value) % localDataSet.size()).date);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.item_chart_land);
        LineChartCard cardView = findViewById(R.id.cardView);

        if (getIntent().getExtras() != null) {
            ArrayList<ChartCard> listOfValues = getIntent().getExtras().getParcelableArrayList("graph_list");
            int position = getIntent().getExtras().getInt("position");
            if (listOfValues != null) {
                chartCard = listOfValues.get(position);
                dataPoints = listOfValues.get(position).getChartData();
            }
        }

        int color = chartCard.getColor();
        cardView.setTitle(chartCard.getTitle());
        cardView.setTitleColor(color);
        cardView.setExpandTintColor(color);
        cardView.setSubTitle(chartCard.getSubTitle());

        if (dataPoints != null && !dataPoints.isEmpty()) {
            cardView.setData(createLineData(chartCard.getType(), dataPoints, color));
            // Forcing the label count to the number of points gives one date label per point.
            cardView.getChart().getXAxis().setLabelCount(dataPoints.size(), true);
            // A single point gets centred labels; otherwise the axis spans exactly the indices,
            // e.g. 0 to 6 for 7 points, so the first and last points sit on the edges.
            if ( dataPoints.size() < 2 ) {
                cardView.getChart().getXAxis().setCenterAxisLabels(true);
            } else {
                cardView.getChart().getXAxis().setAxisMaximum(dataPoints.size() - 1);
                cardView.getChart().getXAxis().setAxisMinimum(0f);
            }

            cardView.setValueFormatter(new DateAxisValueFormatter(dataPoints));

            // Survey scores are shown on a fixed scale from the first point's minValue to maxValue
            // instead of a range fitted to the data.
            if (isSurvey(chartCard.getType())) {
                cardView.getChart().getAxisRight().setAxisMaximum(dataPoints.get(0).maxValue);
                cardView.getChart().getAxisRight().setAxisMinimum(dataPoints.get(0).minValue);
                cardView.getChart().getAxisRight().setValueFormatter(new LabelAxisValueFormatter(dataPoints));
                cardView.getChart().getAxisRight().setDrawAxisLine(true);
                cardView.getChart().getAxisRight().setLabelCount(1, true);
                cardView.getChart().getAxisRight().setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
            }
        }

        cardView.setExpandAction(this::finishActivity);
    }

}
