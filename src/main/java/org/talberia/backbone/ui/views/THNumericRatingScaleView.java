package org.talberia.backbone.ui.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.Sydalio;

import org.talberia.backbone.R;

/**
 * A numeric rating scale: a row (or column) of numbered boxes to pick one from, with the min and
 * max labels at its ends.
 */
public class THNumericRatingScaleView extends LinearLayout
{
    public final int gravityStart  = Gravity.START;
    public final int gravityCenter = Gravity.CENTER;
    public final int gravityEnd    = Gravity.END;

    private final RecyclerView boxes;
    private final LinearLayout boxesContainer;
    private final TextView     minLabel;
    private final TextView     maxLabel;

    private boolean vertical;

    public THNumericRatingScaleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.rsb_th_numeric_rating_scale_view, this, true);
        boxes = (RecyclerView) findViewById(R.id.rsb_nrs_boxes);
        boxesContainer = (LinearLayout) findViewById(R.id.rsb_nrs_boxes_container);
        minLabel = (TextView) findViewById(R.id.rsb_nrs_min_label);
        maxLabel = (TextView) findViewById(R.id.rsb_nrs_max_label);
        setFilterTouchesWhenObscured(true);
    }

    public RecyclerView getBoxes()
    {
        return boxes;
    }

    /**
     * Lays the scale out vertically (max label on top) or horizontally (min label first) and
     * shows the labels, as HTML when allowHtml is set.
     */
    public void setBox(boolean vertical, String min, String max, boolean allowHtml)
    {
        this.vertical = vertical;
        setOrientation(vertical ? VERTICAL : HORIZONTAL);
        removeView(minLabel);
        removeView(maxLabel);
        if (vertical)
        {
            addView(maxLabel, 0);
            addView(minLabel);
        }
        else
        {
            addView(minLabel, 0);
            addView(maxLabel);
        }
        setLabel(minLabel, min, allowHtml);
        setLabel(maxLabel, max, allowHtml);
    }

    private void setLabel(TextView label, String text, boolean allowHtml)
    {
        if (text == null)
        {
            label.setVisibility(GONE);
            return;
        }
        Sydalio.setText(label, allowHtml ? Html.fromHtml(text) : text);
    }

    /**
     * Shows the min label while the first box is in view.
     */
    public void showMin(boolean show)
    {
        minLabel.setVisibility(show && minLabel.length() > 0 ? VISIBLE : INVISIBLE);
    }

    /**
     * Shows the max label once the last box is in view.
     */
    public void showMax(boolean show)
    {
        maxLabel.setVisibility(show && maxLabel.length() > 0 ? VISIBLE : INVISIBLE);
    }

    /**
     * Where the boxes sit when they do not fill the screen: gravityStart, gravityCenter or
     * gravityEnd.
     */
    public void setStart(int gravity)
    {
        int along = !vertical ? gravity
                : gravity == Gravity.START ? Gravity.TOP : gravity == Gravity.END ? Gravity.BOTTOM : gravity;
        boxesContainer.setGravity(along | (vertical ? Gravity.CENTER_HORIZONTAL : Gravity.CENTER_VERTICAL));
    }

    /**
     * The boxes' size across the scale, in pixels.
     */
    public void setBoxSize(int size)
    {
        ViewGroup.LayoutParams params = boxes.getLayoutParams();
        if (vertical)
        {
            params.width = size;
        }
        else
        {
            params.height = size;
        }
        boxes.setLayoutParams(params);
    }
}
