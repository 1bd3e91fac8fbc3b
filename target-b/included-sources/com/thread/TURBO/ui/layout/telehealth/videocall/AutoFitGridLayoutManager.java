package com.thread.TURBO.ui.layout.telehealth.videocall;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid of video tiles with as many columns as tiles of the given width fit across the list (at
 * least one).
 */
public class AutoFitGridLayoutManager extends GridLayoutManager {

    private final int columnWidth;
    private boolean spanCountSet;

    public AutoFitGridLayoutManager(Context context, int columnWidth) {
        super(context, 1);
        this.columnWidth = columnWidth;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The list's own width is only known at the first layout.
        if (!spanCountSet && columnWidth > 0 && getWidth() > 0) {
            int totalSpace = getWidth() - getPaddingRight() - getPaddingLeft();
            setSpanCount(Math.max(1, totalSpace / columnWidth));
            spanCountSet = true;
        }
        super.onLayoutChildren(recycler, state);
    }
}
