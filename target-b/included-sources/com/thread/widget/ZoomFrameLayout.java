package com.thread.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Frame for a video stream that, once zoom is enabled, can be pinched to enlarge its content up to
 * four times and dragged to move around the enlarged content.
 */
public class ZoomFrameLayout extends FrameLayout {

    private static final float MAX_SCALE = 4f;

    private ScaleGestureDetector scaleDetector;
    private float scale = 1f;
    private float lastX;
    private float lastY;

    public ZoomFrameLayout(Context context) {
        super(context);
    }

    public ZoomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Starts listening for pinch and drag gestures; calling it again changes nothing.
     */
    public void enableZoom(Context context) {
        if (scaleDetector != null) {
            return;
        }
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                View content = getContent();
                if (content != null) {
                    content.setScaleX(scale);
                    content.setScaleY(scale);
                    clampTranslation(content);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scaleDetector == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        View content = getContent();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (content != null && !scaleDetector.isInProgress() && scale > 1f) {
                    content.setTranslationX(content.getTranslationX() + event.getX() - lastX);
                    content.setTranslationY(content.getTranslationY() + event.getY() - lastY);
                    clampTranslation(content);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        return true;
    }

    private View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /**
     * Keeps the enlarged content covering the frame.
     */
    private void clampTranslation(View content) {
        float maxX = (content.getWidth() * (scale - 1f)) / 2f;
        float maxY = (content.getHeight() * (scale - 1f)) / 2f;
        content.setTranslationX(Math.max(-maxX, Math.min(maxX, content.getTranslationX())));
        content.setTranslationY(Math.max(-maxY, Math.min(maxY, content.getTranslationY())));
    }
}
