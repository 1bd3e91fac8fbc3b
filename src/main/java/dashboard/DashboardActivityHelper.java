/*
 * Supports a dashboard fragment by working out study-day figures and filling in or switching its
 * views. getDaysElapsed turns the stored study start time into a day count, or unsetValue when
 * there is no start. That count feeds getVisibleMilestones, which picks a four-item milestone
 * window and marks the current milestone, and the two day-text setters, which split it into 30-day
 * months and days. The show methods switch a fixed set of fragment views between visible and gone,
 * so they need the fragment-taking constructor.
 */
package dashboard;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.model.MileStoneModel;
import com.thread.TURBO.ui.fragment.dashboard.DashboardFragment;
import com.thread.TURBO.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.session.PrefKeys;
import app.session.PreferenceCache;

public class DashboardActivityHelper {

    private DashboardFragment dashboardFragment;

    public int maxVisibleMilestones = 4;
    /**
     * Sentinel for "no study start date", returned by getDaysElapsed and checked by
     * getVisibleMilestones.
     */
    public int unsetValue = -1;
    public final int maxPercent = 100;
    public int threshold = 1500;

    public DashboardActivityHelper() {

    }

    public DashboardActivityHelper(DashboardFragment dashboardFragment) {
        this.dashboardFragment = dashboardFragment;
    }

    public void showTodaysActivity() {
        dashboardFragment.progressTodaysActivity.setVisibility(View.VISIBLE);
        dashboardFragment.textCompletepercent.setVisibility(View.VISIBLE);
        dashboardFragment.llActivityStatus.setVisibility(View.VISIBLE);
        dashboardFragment.tvNoRemainingAct.setVisibility(View.VISIBLE);
        dashboardFragment.cvActStatus.setVisibility(View.VISIBLE);

        dashboardFragment.btnActStatus.setVisibility(View.GONE);
        dashboardFragment.tvActPercentageComplete.setVisibility(View.GONE);
        dashboardFragment.tvCurrentStatus.setVisibility(View.GONE);

    }

    /**
     * Returns subList views backed by milestoneList, and sets span flags on its elements. When
     * days are known, the list must be non-empty, because the last element is read first.
     */
    public List<MileStoneModel> getVisibleMilestones(List<MileStoneModel> milestoneList, int daysElapsed) {
        List<MileStoneModel> visibleMilestones = new ArrayList<>();
        int flooredMax = milestoneList.size();
        int lastIndex = flooredMax - 1;
        if (daysElapsed == unsetValue) {
            /*
            No start date yet: show the first milestones
             */
            if (flooredMax <= 4) {
                visibleMilestones = milestoneList.subList(0, flooredMax);
            } else {
                visibleMilestones = milestoneList.subList(0, 4);
            }

        } else if (daysElapsed >= milestoneList.get(lastIndex).getMilestoneDay()) {
            /*
            If current day is at or past the last milestone
             */
            flooredMax = milestoneList.size();
            // Only the last milestone's flag is set here; earlier flags keep whatever value they
            // already had.
            milestoneList.get(flooredMax - 1).setMilestoneSpan(true);
            if (flooredMax <= 4) {
                visibleMilestones = milestoneList.subList(0, flooredMax);
            } else {
                visibleMilestones = milestoneList.subList(flooredMax - 4, flooredMax);
            }

        } else {
            // Scans every milestone, clearing each flag and setting it only where daysElapsed
            // falls in [day(i), day(i+1)). If more than one range matches, the last match decides
            // the window.
            for (int i = 0; i < milestoneList.size(); i++) {

                MileStoneModel milestone = milestoneList.get(i);
                milestone.setMilestoneSpan(false);

                // Short-circuit keeps get(i + 1) from being read at the last index. There the
                // first test is false, because days at or past the last milestone took the earlier
                // branch.
                if (daysElapsed >= milestoneList.get(i).getMilestoneDay() &&
                        daysElapsed < milestoneList.get(i + 1).getMilestoneDay()) {

                    milestone.setMilestoneSpan(true);
                    if (i < 3) {
                        if (flooredMax <= 4) {
                            visibleMilestones = milestoneList.subList(0, flooredMax);
                        } else {
                            visibleMilestones = milestoneList.subList(0, 4);
                        }
                    } else {
                        if (i == lastIndex) {
                            visibleMilestones = milestoneList.subList(i - 3, i + 1);
                        } else {
                            // Four items with the current milestone third, e.g. i = 5 gives
                            // indices 3 to 6. Since i is below lastIndex here, i + 2 never exceeds
                            // the size.
                            visibleMilestones = milestoneList.subList(i - 2, i + 2);
                        }
                    }
                }
            }
            /*
            If no milestone range matched, fall back to the first milestones
             */
            if (visibleMilestones.isEmpty()) {
                if (flooredMax <= 4) {
                    visibleMilestones = milestoneList.subList(0, flooredMax);
                } else {
                    visibleMilestones = milestoneList.subList(0, 4);
                }
            }
        }

        return visibleMilestones;
    }

    /**
     * A start time of 0 means no start is stored and yields unsetValue.
     */
    public int getDaysElapsed() {
        Date startDate;
        int daysElapsed;
        long startTime = MainApp.storageComponents.getApiClient().getStudyStartMillis();
        if (startTime != 0) {
            startDate = new Date(startTime);
            /*
            Check for time travel start day
             */
            if (PreferenceCache.get(PrefKeys.uatTimeTravelStartDay) != null) {
                daysElapsed = DateUtils.getDays(startDate.getTime(), PreferenceCache.get(PrefKeys.uatTimeTravelDate).getTime());
            } else {
                daysElapsed = DateUtils.getDays(startDate.getTime(), System.currentTimeMillis());
            }
        } else {
            daysElapsed = unsetValue;
        }
        return daysElapsed;
    }

    /**
     * Integer division happens before the multiply, so any dailyScoreMax below 100 gives 0.
     * Example: max 250, 45%, operator 5 gives 2 * 45 = 90, then 90 - 5 - 40 = 45. The result can
     * go negative, and percentages above 100 keep the unadjusted product.
     */
    public float calculateProgressScore(int userPercentage, int dailyScoreMax, int operator) {
        int pointsEarned = dailyScoreMax / 100 * userPercentage;
        if (userPercentage < 10) {
            pointsEarned = 0;
        }

        if (userPercentage >= 10 && userPercentage <= 50) {
            pointsEarned = pointsEarned - operator - 40;
        }

        if (userPercentage > 50 && userPercentage <= 80) {
            pointsEarned = pointsEarned - operator - 20;
        }

        if (userPercentage > 80 && userPercentage <= 100) {
            pointsEarned = pointsEarned - operator;

        }

        return pointsEarned;
    }


    @SuppressLint("SetTextI18n")
    public void setDayCountText(int daysElapsed, TextView startDay, TextView startMonth, TextView monthTitle, TextView dayTitle) {

        // Months are fixed 30-day blocks: 75 days gives 2 months and 15 days. The unset value -1
        // gives 0 months and -1 days, so 0 is shown.
        int months = daysElapsed / 30;
        int days = daysElapsed % 30;
        if (days >= 0) {
            Sydalio.setText(startDay, " " + days);
        } else {
            Sydalio.setText(startDay, " " + 0);
        }

        // The month views are only hidden here, never made visible again, so their visibility
        // carries over from earlier calls.
        if (months > 0) {
            Sydalio.setText(startMonth, String.valueOf(months));
        } else {
            startMonth.setVisibility(View.GONE);
            monthTitle.setVisibility(View.GONE);
        }
        Sydalio.setText(dayTitle, Sydalio.getString(MainApp.appContext, R.string.pnl_day));
    }

    /**
     * Works like setDayCountText but without the leading space, and it picks a singular or plural
     * day title.
     */
    public void setDayTitleText(int daysElapsed, TextView startDay, TextView startMonth, TextView monthTitle, TextView dayTitle) {

        int months = daysElapsed / 30;
        int days = daysElapsed % 30;
        if (days >= 0) {
            Sydalio.setText(startDay, String.valueOf(days));
        } else {
            Sydalio.setText(startDay, "" + 0);
        }

        if (months > 0) {
            Sydalio.setText(startMonth, String.valueOf(months));
        } else {
            startMonth.setVisibility(View.GONE);
            monthTitle.setVisibility(View.GONE);
        }
        // Uses the remainder, not the total, so 31 days (1 month, 1 day) takes the singular title,
        // as do 0 and negative remainders.
        if (days <= 1) {
            Sydalio.setText(dayTitle, Sydalio.getString(MainApp.appContext, R.string.dashboard_day_title));
        } else {
            Sydalio.setText(dayTitle, Sydalio.getString(MainApp.appContext, R.string.dashboard_days_title));
        }

    }

    @SuppressLint("SetTextI18n")
    public void showRemainingActivities(int remainingActivities) {
        dashboardFragment.progressTodaysActivity.setVisibility(View.VISIBLE);
        dashboardFragment.textCompletepercent.setVisibility(View.VISIBLE);
        dashboardFragment.btnActStatus.setVisibility(View.VISIBLE);
        dashboardFragment.cvActStatus.setVisibility(View.VISIBLE);
        dashboardFragment.llActivityStatus.setVisibility(View.VISIBLE);
        dashboardFragment.tvActPercentageComplete.setVisibility(View.VISIBLE);

        dashboardFragment.ivThumbUp.setVisibility(View.GONE);
        dashboardFragment.tvNoRemainingAct.setVisibility(View.GONE);

        Sydalio.setText(dashboardFragment.btnActStatus, Sydalio.getString(MainApp.appContext, R.string.dashboard_activities_remaining_title) + " " + remainingActivities);

        dashboardFragment.tvCurrentStatus.setVisibility(View.GONE);
    }

    /**
     * Hides all the activity progress views and leaves only the current-status text visible.
     */
    public void showCurrentStatus() {

        dashboardFragment.progressTodaysActivity.setVisibility(View.GONE);
        dashboardFragment.ivThumbUp.setVisibility(View.GONE);
        dashboardFragment.textCompletepercent.setVisibility(View.GONE);
        dashboardFragment.tvActPercentageComplete.setVisibility(View.GONE);
        dashboardFragment.llActivityStatus.setVisibility(View.GONE);
        dashboardFragment.btnActStatus.setVisibility(View.GONE);
        dashboardFragment.tvNoRemainingAct.setVisibility(View.GONE);
        dashboardFragment.cvActStatus.setVisibility(View.GONE);

        dashboardFragment.tvCurrentStatus.setVisibility(View.VISIBLE);
    }

}
