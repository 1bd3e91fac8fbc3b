package com.thread.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Entry field for a six-character verification code: each character sits in its own slot above
 * its own underline, and no more than six characters can be typed.
 */
public class PinCodeEntryEditText extends AppCompatEditText {

    private static final int SLOT_COUNT = 6;

    private Paint linePaint;

    public PinCodeEntryEditText(Context context) {
        super(context);
        init();
    }

    public PinCodeEntryEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinCodeEntryEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackground(null);
        setCursorVisible(false);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(SLOT_COUNT)});
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(getCurrentTextColor());
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Draws the slots and the typed characters instead of the usual single line of text.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float available = getWidth() - getPaddingLeft() - getPaddingRight();
        float slotWidth = available / SLOT_COUNT;
        float gap = slotWidth * 0.2f;
        float bottom = getHeight() - getPaddingBottom();
        Paint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        Editable text = getText();
        int length = text == null ? 0 : text.length();
        for (int i = 0; i < SLOT_COUNT; i++) {
            float left = getPaddingLeft() + i * slotWidth + gap / 2;
            float right = left + slotWidth - gap;
            canvas.drawLine(left, bottom, right, bottom, linePaint);
            if (i < length) {
                float charWidth = textPaint.measureText(text, i, i + 1);
                canvas.drawText(text, i, i + 1, (left + right - charWidth) / 2,
                        bottom - linePaint.getStrokeWidth() * 4, textPaint);
            }
        }
    }
}
