package org.talberia.backbone.ui.views;

import android.widget.TextView;

import com.thread.threadexternallibraries.widget.IndicatorSeekBar;

import java.util.ArrayList;

/**
 * A slider scale (horizontal or vertical): its seek bar, its range and ticks, the labels at its
 * ends and the text showing the value picked.
 */
public interface IScaleView
{
    IndicatorSeekBar getSeekBar();

    TextView getProgressText();

    void setIntervalLabels(ArrayList<String> stringArrayList);

    void setIntervals(int minValue, int maxValue, int numberOfIntervals);

    void setMinMaxLabels(String min, String max);

    void setMinMaxValues(String min, String max);

    void setProgressText(String progressText);

    void setProgressTextVisibility(int visibility);

    void setVisibilty(String mLabels, String maxLabels);
}
