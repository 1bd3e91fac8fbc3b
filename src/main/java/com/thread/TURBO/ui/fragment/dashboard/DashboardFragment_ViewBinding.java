/*
 * Connects a DashboardFragment's view fields to the views of an inflated layout, and later
 * releases them. The constructor looks up each view by resource ID in the given source view and
 * writes it straight into the matching field of the fragment, so the layout must contain every ID
 * listed. unbind reverses this by nulling the same fields. Until the binding is built, these
 * fields stay null in the fragment.
 */
package com.thread.TURBO.ui.fragment.dashboard;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;

import com.thread.TURBO.R;

import butterknife.internal.Utils;

public class DashboardFragment_ViewBinding implements Unbinder {

    /**
     * Fragment whose fields are filled. It is set in the constructor and cleared by unbind, which
     * uses its null state to tell whether unbinding already happened.
     */
    private DashboardFragment fragment;

    /**
     * Each lookup goes through ButterKnife's findRequiredViewAsType, which throws when the ID is
     * absent from source or the view is not of the requested class; the quoted field name only
     * serves that error message. A failure partway leaves the earlier fields set and the later
     * ones untouched.
     */
    public DashboardFragment_ViewBinding(DashboardFragment fragment, View source) {
        this.fragment = fragment;

        fragment.cvActStatus = Utils.findRequiredViewAsType(source, R.id.cvActStatus, "field 'cvActStatus'", CardView.class);
        fragment.cvMileStoneShow = Utils.findRequiredViewAsType(source, R.id.cvMileStoneShow, "field 'cvMileStoneShow'", CardView.class);
        fragment.frameMilestone = Utils.findRequiredViewAsType(source, R.id.frameMilestone, "field 'frameMilestone'", FrameLayout.class);
        fragment.cvMileStoneData = Utils.findRequiredViewAsType(source, R.id.cvMileStoneData, "field 'cvMileStoneData'", CardView.class);
        fragment.btnActStatus = Utils.findRequiredViewAsType(source, R.id.btnActStatus, "field 'btnActStatus'", Button.class);
        fragment.tvNoRemainingAct = Utils.findRequiredViewAsType(source, R.id.tvNoRemainingAct, "field 'tvNoRemainingAct'", TextView.class);
        fragment.progressOverall = Utils.findRequiredViewAsType(source, R.id.progressOverall, "field 'progressOverall'", ProgressBar.class);
        // Field name and resource ID differ here: progressTodaysActivity is bound to the view with
        // ID circularProgressbar.
        fragment.progressTodaysActivity = Utils.findRequiredViewAsType(source, R.id.circularProgressbar, "field 'progressTodaysActivity'", ProgressBar.class);
        fragment.textProgress = Utils.findRequiredViewAsType(source, R.id.textProgress, "field 'textProgress'", TextView.class);
        // textCompletepercent is bound to the view with ID tvActPercentage, not an ID matching its
        // own name.
        fragment.textCompletepercent = Utils.findRequiredViewAsType(source, R.id.tvActPercentage, "field 'textCompletepercent'", TextView.class);
        fragment.textValueRemaining = Utils.findRequiredViewAsType(source, R.id.textValueRemaining, "field 'textValueRemaining'", TextView.class);
        fragment.textCompletedDays = Utils.findRequiredViewAsType(source, R.id.textCompletedDays, "field 'textCompletedDays'", TextView.class);
        fragment.textValuedays = Utils.findRequiredViewAsType(source, R.id.textValuedays, "field 'textValuedays'", TextView.class);
        fragment.textValueCompleteddays = Utils.findRequiredViewAsType(source, R.id.textValueCompleteddays, "field 'textValueCompleteddays'", TextView.class);
        fragment.textValueCompleted = Utils.findRequiredViewAsType(source, R.id.textValueCompleted, "field 'textValueCompleted'", TextView.class);
        fragment.textCompletedMonth = Utils.findRequiredViewAsType(source, R.id.textCompletedMonth, "field 'textCompletedMonth'", TextView.class);
        fragment.textDays = Utils.findRequiredViewAsType(source, R.id.textDays, "field 'textDays'", TextView.class);
        fragment.textMonth = Utils.findRequiredViewAsType(source, R.id.textMonth, "field 'textMonth'", TextView.class);
        fragment.textOverallProgress = Utils.findRequiredViewAsType(source, R.id.textOverallProgress, "field 'textOverallProgress'", TextView.class);
        // textTodaysActivity is bound to the ID spelled textTodaysActivty, so the layout must keep
        // that exact ID for this lookup to succeed.
        fragment.textTodaysActivity = Utils.findRequiredViewAsType(source, R.id.textTodaysActivty, "field 'textTodaysActivity'", TextView.class);
        fragment.ivThumbUp = Utils.findRequiredViewAsType(source, R.id.ivThumbUp, "field 'ivThumbUp'", ImageView.class);
        fragment.llOverComplete = Utils.findRequiredViewAsType(source, R.id.llOverComplete, "field 'llOverComplete'", LinearLayout.class);
        fragment.llOverRemaining = Utils.findRequiredViewAsType(source, R.id.llOverRemaining, "field 'llOverRemaining'", LinearLayout.class);
        fragment.llActivityStatus = Utils.findRequiredViewAsType(source, R.id.llActivityStatus, "field 'llActivityStatus'", LinearLayout.class);
        // llMilestoneContainer is bound to the snake-case ID ll_milestone_container.
        fragment.llMilestoneContainer = Utils.findRequiredViewAsType(source, R.id.ll_milestone_container, "field 'llMilestoneContainer'", LinearLayout.class);
        fragment.tvActPercentageComplete = Utils.findRequiredViewAsType(source, R.id.tvActPercentageComplete, "field 'tvActPercentageComplete'", TextView.class);
        fragment.tvCurrentStatus = Utils.findRequiredViewAsType(source, R.id.tvCurrentStatus, "field 'tvCurrentStatus'", TextView.class);
        fragment.tvViewAll = Utils.findRequiredViewAsType(source, R.id.tvViewAll, "field 'tvViewAll'", TextView.class);
        fragment.tvCollapse = Utils.findRequiredViewAsType(source, R.id.tvCollapse, "field 'tvCollapse'", TextView.class);
    }

    @Override
    public void unbind() {
        // Drops this binding's reference to the fragment and clears the fields set in the
        // constructor.
        DashboardFragment target = fragment;
        fragment = null;
        // Because the reference is cleared before this check, a second call finds null and returns
        // at once, so repeated unbind calls have no further effect.
        if (target == null) {
            return;
        }
        // Every field the constructor sets is nulled here; a field added to one list needs adding
        // to the other.
        target.cvActStatus = null;
        target.cvMileStoneShow = null;
        target.frameMilestone = null;
        target.cvMileStoneData = null;
        target.btnActStatus = null;
        target.tvNoRemainingAct = null;
        target.progressOverall = null;
        target.progressTodaysActivity = null;
        target.textProgress = null;
        target.textCompletepercent = null;
        target.textValueRemaining = null;
        target.textCompletedDays = null;
        target.textValuedays = null;
        target.textValueCompleteddays = null;
        target.textValueCompleted = null;
        target.textCompletedMonth = null;
        target.textDays = null;
        target.textMonth = null;
        target.textOverallProgress = null;
        target.textTodaysActivity = null;
        target.ivThumbUp = null;
        target.llOverComplete = null;
        target.llOverRemaining = null;
        target.llActivityStatus = null;
        target.llMilestoneContainer = null;
        target.tvActPercentageComplete = null;
        target.tvCurrentStatus = null;
        target.tvViewAll = null;
        target.tvCollapse = null;
    }

}
