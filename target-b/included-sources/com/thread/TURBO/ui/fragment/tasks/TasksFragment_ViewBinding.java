package com.thread.TURBO.ui.fragment.tasks;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import com.thread.TURBO.R;

import butterknife.internal.Utils;

/**
 * Assigns five TasksFragment fields from the inflated view.
 */
public class TasksFragment_ViewBinding implements Unbinder {

    private TasksFragment target;

    /**
     * Each id and view class here must agree with the layout, and each name string with the
     * matching field in TasksFragment; renaming one means updating both.
     */
    public TasksFragment_ViewBinding(TasksFragment target, View source) {
        this.target = target;

        target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
        target.swipeToRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeToRefresh'", SwipeRefreshLayout.class);
        target.thContainer = Utils.findRequiredViewAsType(source, R.id.thContainer, "field 'thContainer'", FrameLayout.class);
        target.calendarViewContainer = Utils.findRequiredViewAsType(source, R.id.calendarViewContainer, "field 'calendarViewContainer'", FrameLayout.class);
        target.itemHeader = Utils.findRequiredViewAsType(source, R.id.itemHeader, "field 'itemHeader'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        TasksFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvName = null;
        target.swipeToRefresh = null;
        target.thContainer = null;
        target.calendarViewContainer = null;
        target.itemHeader = null;
    }
}
