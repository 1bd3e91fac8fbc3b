// Stand-in for IndicatorSeekBar in the maker's own UI library (com.thread.threadexternallibraries,
// not published), written from the app's calls: a seek bar between a minimum and a maximum with
// optional tick marks, to which the thumb snaps, and texts under the ticks. The listener hears of
// the user's touches only, not of setProgress.
package com.thread.threadexternallibraries.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/** Stand-in: a tick-mark seek bar with a thumb drawable and tick texts. */
public class IndicatorSeekBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float min = 0f;
    private float max = 100f;
    private float progress = 0f;
    private int tickCount = 0;
    private String[] tickTexts;
    private Drawable thumbDrawable;
    private OnSeekChangeListener onSeekChangeListener;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStrokeWidth(dp(2));
        tickPaint.setColor(Color.GRAY);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, getResources().getDisplayMetrics()));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setMax(float max) {
        this.max = max;
        setProgress(progress);
    }

    public void setMin(float min) {
        this.min = min;
        setProgress(progress);
    }

    /** The number of tick marks spread from min to max; with three or more the thumb snaps to them (two mark the ends only). */
    public void setTickCount(int tickCount) {
        this.tickCount = tickCount;
        setProgress(progress);
        requestLayout();
    }

    public int getTickCount() {
        return tickCount;
    }

    /** The texts shown under the ticks, in order. */
    public void customTickTexts(String[] texts) {
        this.tickTexts = texts;
        requestLayout();
        invalidate();
    }

    /** The colour of the tick marks; 0 hides them. */
    public void tickMarksColor(int color) {
        tickPaint.setColor(color);
        invalidate();
    }

    public void setThumbDrawable(Drawable drawable) {
        this.thumbDrawable = drawable;
        requestLayout();
        invalidate();
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.onSeekChangeListener = listener;
    }

    /** Moves the thumb, kept within min and max and snapped to the nearest tick. */
    public void setProgress(float value) {
        progress = snap(Math.max(min, Math.min(max, value)));
        invalidate();
    }

    /** The progress rounded to a whole number. */
    public int getProgress() {
        return Math.round(progress);
    }

    private float snap(float value) {
        if (tickCount < 3 || max <= min) {
            return value;
        }
        float step = (max - min) / (tickCount - 1);
        return min + Math.round((value - min) / step) * step;
    }

    private float thumbRadius() {
        return thumbDrawable != null ? Math.max(thumbDrawable.getIntrinsicWidth(), dp(16)) / 2f : dp(8);
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius();
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius();
    }

    private float xOf(float value) {
        return max <= min ? trackLeft() : trackLeft() + (value - min) / (max - min) * (trackRight() - trackLeft());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float height = 2 * thumbRadius() + getPaddingTop() + getPaddingBottom();
        if (tickTexts != null) {
            height += textPaint.getTextSize() * 1.5f;
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) Math.ceil(height), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getPaddingTop() + thumbRadius();
        canvas.drawLine(trackLeft(), centerY, trackRight(), centerY, trackPaint);
        for (int i = 0; i < tickCount; i++) {
            float value = tickCount == 1 ? min : min + i * (max - min) / (tickCount - 1);
            float x = xOf(value);
            if (tickPaint.getColor() != 0) {
                canvas.drawCircle(x, centerY, dp(3), tickPaint);
            }
            if (tickTexts != null && i < tickTexts.length) {
                canvas.drawText(tickTexts[i], x, centerY + thumbRadius() + textPaint.getTextSize() * 1.2f, textPaint);
            }
        }
        float thumbX = xOf(progress);
        if (thumbDrawable != null) {
            int r = (int) thumbRadius();
            thumbDrawable.setBounds((int) thumbX - r, (int) centerY - r, (int) thumbX + r, (int) centerY + r);
            thumbDrawable.draw(canvas);
        } else {
            canvas.drawCircle(thumbX, centerY, thumbRadius(), trackPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (onSeekChangeListener != null) {
                    onSeekChangeListener.onStartTrackingTouch(this);
                }
                seekTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                seekTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                seekTo(event.getX());
                if (onSeekChangeListener != null) {
                    onSeekChangeListener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void seekTo(float x) {
        float width = trackRight() - trackLeft();
        float value = width <= 0 ? min : min + (x - trackLeft()) / width * (max - min);
        float before = progress;
        setProgress(value);
        if (onSeekChangeListener != null && progress != before) {
            onSeekChangeListener.onSeeking(new SeekParams(getProgress()));
        }
    }
}
