// Stand-in for MPAndroidChart's LineChart (com.github.PhilJay:MPAndroidChart, served only by
// JitPack): a small view that draws the line data with its axis labels. No touch, zoom or
// animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/** Stand-in: draws each data set as a line with circles and optional fill, scaled to its axis. */
public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f,
                getResources().getDisplayMetrics()));
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSets().isEmpty()) {
            return;
        }
        float textHeight = textPaint.getTextSize();
        float labelWidth = textPaint.measureText("0000");
        RectF content = new RectF(getPaddingLeft() + labelWidth, getPaddingTop() + textHeight,
                getWidth() - getPaddingRight() - labelWidth, getHeight() - getPaddingBottom() - 2 * textHeight);
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }
        float[] xRange = range(xAxis, true, null);
        for (LineDataSet set : data.getDataSets()) {
            YAxis axis = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
            drawSet(canvas, set, content, xRange, range(axis, false, set.getAxisDependency()));
        }
        drawXLabels(canvas, content, xRange);
        drawYLabels(canvas, content, axisLeft, YAxis.AxisDependency.LEFT);
        drawYLabels(canvas, content, axisRight, YAxis.AxisDependency.RIGHT);
    }

    /** The axis's set minimum and maximum, else those of the data on it; an empty span is widened by 1. */
    private float[] range(AxisBase axis, boolean isX, YAxis.AxisDependency side) {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            if (!isX && set.getAxisDependency() != side) {
                continue;
            }
            for (Entry entry : set.getEntries()) {
                float value = isX ? entry.getX() : entry.getY();
                min = Math.min(min, value);
                max = Math.max(max, value);
            }
        }
        if (axis.isAxisMinCustom()) {
            min = axis.getAxisMinimum();
        }
        if (axis.isAxisMaxCustom()) {
            max = axis.getAxisMaximum();
        }
        if (min > max) {
            min = 0f;
            max = 1f;
        }
        if (min == max) {
            min -= 0.5f;
            max += 0.5f;
        }
        return new float[] {min, max};
    }

    private static float scale(float value, float[] range, float from, float to) {
        return from + (value - range[0]) / (range[1] - range[0]) * (to - from);
    }

    private void drawSet(Canvas canvas, LineDataSet set, RectF content, float[] xRange, float[] yRange) {
        List<Entry> entries = set.getEntries();
        if (entries.isEmpty()) {
            return;
        }
        Path line = new Path();
        for (int i = 0; i < entries.size(); i++) {
            float x = scale(entries.get(i).getX(), xRange, content.left, content.right);
            float y = scale(entries.get(i).getY(), yRange, content.bottom, content.top);
            if (i == 0) {
                line.moveTo(x, y);
            } else {
                line.lineTo(x, y);
            }
        }
        if (set.isDrawFilledEnabled() && set.getFillDrawable() != null) {
            Path fill = new Path(line);
            fill.lineTo(scale(entries.get(entries.size() - 1).getX(), xRange, content.left, content.right), content.bottom);
            fill.lineTo(scale(entries.get(0).getX(), xRange, content.left, content.right), content.bottom);
            fill.close();
            int save = canvas.save();
            canvas.clipPath(fill);
            set.getFillDrawable().setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
            set.getFillDrawable().draw(canvas);
            canvas.restoreToCount(save);
        }
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, set.getLineWidth(),
                getResources().getDisplayMetrics()));
        linePaint.setColor(set.getColor());
        canvas.drawPath(line, linePaint);
        float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, set.getCircleRadius(),
                getResources().getDisplayMetrics());
        for (Entry entry : entries) {
            float x = scale(entry.getX(), xRange, content.left, content.right);
            float y = scale(entry.getY(), yRange, content.bottom, content.top);
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setColor(set.getCircleColor());
            canvas.drawCircle(x, y, radius, linePaint);
            if (set.isDrawCircleHoleEnabled()) {
                linePaint.setColor(Color.WHITE);
                canvas.drawCircle(x, y, radius / 2f, linePaint);
            }
        }
    }

    /** Label values spread evenly over the range; one label sits in the middle. */
    private static float[] labelValues(AxisBase axis, float[] range) {
        int count = Math.max(1, axis.getLabelCount());
        float[] values = new float[count];
        for (int i = 0; i < count; i++) {
            values[i] = count == 1 ? (range[0] + range[1]) / 2f : range[0] + i * (range[1] - range[0]) / (count - 1);
        }
        return values;
    }

    private void drawXLabels(Canvas canvas, RectF content, float[] xRange) {
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (float value : labelValues(xAxis, xRange)) {
            float x = scale(value, xRange, content.left, content.right);
            canvas.drawText(xAxis.getFormattedLabel(value), x, content.bottom + 1.5f * textPaint.getTextSize(), textPaint);
        }
    }

    private void drawYLabels(Canvas canvas, RectF content, YAxis axis, YAxis.AxisDependency side) {
        boolean used = false;
        for (LineDataSet set : data.getDataSets()) {
            used |= set.getAxisDependency() == side;
        }
        if (!used) {
            return;
        }
        float[] yRange = range(axis, false, side);
        boolean inside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.INSIDE_CHART;
        boolean right = side == YAxis.AxisDependency.RIGHT;
        float x = right ? content.right : content.left;
        textPaint.setTextAlign(right == inside ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float offset = textPaint.getTextSize() / 3f;
        if (axis.isDrawAxisLineEnabled()) {
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(1f);
            linePaint.setColor(Color.GRAY);
            canvas.drawLine(x, content.top, x, content.bottom, linePaint);
        }
        for (float value : labelValues(axis, yRange)) {
            float y = scale(value, yRange, content.bottom, content.top);
            float textX = (right == inside) ? x - offset : x + offset;
            canvas.drawText(axis.getFormattedLabel(value), textX, y + offset, textPaint);
        }
    }
}
