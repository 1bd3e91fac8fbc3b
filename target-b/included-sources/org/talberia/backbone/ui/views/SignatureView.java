package org.talberia.backbone.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import org.talberia.backbone.ui.callbacks.SignatureCallbacks;

/**
 * A pad the participant signs on with a finger. It reports the first stroke and clearing, gives
 * the signature as a bitmap, and keeps its strokes across saved states.
 */
public class SignatureView extends View
{
    private static final String KEY_SUPER  = "super";
    private static final String KEY_POINTS = "points";

    /**
     * Stroke points as x, y pairs; NaN, NaN starts a new stroke.
     */
    private final ArrayList<Float> points = new ArrayList<>();
    private final Paint            paint  = new Paint(Paint.ANTI_ALIAS_FLAG);

    private SignatureCallbacks callbacks;

    public SignatureView(Context context)
    {
        this(context, null);
    }

    public SignatureView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(6f);
    }

    public void setCallbacks(SignatureCallbacks callbacks)
    {
        this.callbacks = callbacks;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                boolean first = points.isEmpty();
                points.add(Float.NaN);
                points.add(Float.NaN);
                addPoint(event);
                if (first && callbacks != null)
                {
                    callbacks.onSignatureStarted();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                addPoint(event);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void addPoint(MotionEvent event)
    {
        points.add(event.getX());
        points.add(event.getY());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        canvas.drawPath(buildPath(), paint);
    }

    private Path buildPath()
    {
        Path path = new Path();
        boolean newStroke = true;
        for (int i = 0; i + 1 < points.size(); i += 2)
        {
            float x = points.get(i);
            float y = points.get(i + 1);
            if (Float.isNaN(x))
            {
                newStroke = true;
            }
            else if (newStroke)
            {
                path.moveTo(x, y);
                newStroke = false;
            }
            else
            {
                path.lineTo(x, y);
            }
        }
        return path;
    }

    /**
     * The signature drawn black on white, at the pad's size.
     */
    public Bitmap createSignatureBitmap()
    {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(buildPath(), paint);
        return bitmap;
    }

    public void clearSignature()
    {
        points.clear();
        invalidate();
        if (callbacks != null)
        {
            callbacks.onSignatureCleared();
        }
    }

    @Override
    public Parcelable onSaveInstanceState()
    {
        Bundle state = new Bundle();
        state.putParcelable(KEY_SUPER, super.onSaveInstanceState());
        float[] saved = new float[points.size()];
        for (int i = 0; i < saved.length; i++)
        {
            saved[i] = points.get(i);
        }
        state.putFloatArray(KEY_POINTS, saved);
        return state;
    }

    /**
     * Puts back the strokes of a state from onSaveInstanceState; null leaves the pad as it is.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        if (!(state instanceof Bundle))
        {
            super.onRestoreInstanceState(state);
            return;
        }
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable(KEY_SUPER));
        points.clear();
        float[] saved = bundle.getFloatArray(KEY_POINTS);
        if (saved != null)
        {
            for (float value : saved)
            {
                points.add(value);
            }
        }
        invalidate();
        if (!points.isEmpty() && callbacks != null)
        {
            callbacks.onSignatureStarted();
        }
    }
}
