/*
 * Builds the study dashboard: an overall-progress bar with a sliding, counting percentage label,
 * today's completion percentage for non-optional tasks, and a milestone timeline that can be
 * collapsed or expanded. On view creation, views are bound, the milestone sub-view is inflated and
 * wired, and setupDashboard shows either the awaiting-start state or the study metrics, then the
 * milestones. Study metrics end by loading today's task schedules through RxJava on the io
 * scheduler and handling the result on the main thread. A background thread raises the shared
 * currentPercent toward targetPercent and posts each step back through a Handler. The milestone
 * list is rebuilt into milestoneItemsContainer whenever the user toggles "view all" or "collapse".
 */
package com.thread.TURBO.ui.fragment.dashboard;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalio.android.Sydalio;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.dashboard.DashboardOverlayConsumer;
import com.thread.TURBO.model.MileStoneModel;
import com.thread.TURBO.task_schedule.TaskSchedule;
import com.thread.TURBO.task_schedule.TaskScheduleManager;
import com.thread.TURBO.ui.MainActivity;
import com.thread.TURBO.ui.fragment.tasks.TasksFragment;
import com.thread.TURBO.utils.DateUtils;

import base.BaseFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.study3.DisposableHolder;

import od.DashboardPresenter;
import od.DashboardView;

import app.session.PrefKeys;
import app.session.PreferenceCache;

import dashboard.DashboardActivityHelper;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The onClick switch uses R.id values as case labels, and Android lint flags those as possibly
 * non-constant; this annotation silences that warning for the class.
 */
@SuppressLint("NonConstantResourceId")
public class DashboardFragment extends BaseFragment implements DashboardView, View.OnClickListener {

    /**
     * ButterKnife needs these bound fields to be non-private. They stay null until
     * ButterKnife.bind runs in bindAndInit, so no method that touches them may run before that.
     */
    @BindView(R.id.textOverallProgress)
    public TextView textOverallProgress;

    @BindView(R.id.textProgress)
    public TextView textProgress;

    @BindView(R.id.textTodaysActivty)
    public TextView textTodaysActivity;

    @BindView(R.id.textDays)
    public TextView textDays;

    @BindView(R.id.textValuedays)
    public TextView textValuedays;

    @BindView(R.id.textMonth)
    public TextView textMonth;

    @BindView(R.id.textValueRemaining)
    public TextView textValueRemaining;

    @BindView(R.id.textCompletedDays)
    public TextView textCompletedDays;

    @BindView(R.id.textValueCompleteddays)
    public TextView textValueCompleteddays;

    @BindView(R.id.textCompletedMonth)
    public TextView textCompletedMonth;

    @BindView(R.id.textValueCompleted)
    public TextView textValueCompleted;

    @BindView(R.id.textCompletepercent)
    public TextView textCompletepercent;

    @BindView(R.id.tvActPercentageComplete)
    public TextView tvActPercentageComplete;

    @BindView(R.id.btnActStatus)
    public Button btnActStatus;

    @BindView(R.id.tvCurrentStatus)
    public TextView tvCurrentStatus;

    @BindView(R.id.progressOverall)
    public ProgressBar progressOverall;

    @BindView(R.id.progressTodaysActivity)
    public ProgressBar progressTodaysActivity;

    @BindView(R.id.llActivityStatus)
    public LinearLayout llActivityStatus;

    @BindView(R.id.llOverComplete)
    public LinearLayout llOverComplete;

    @BindView(R.id.llOverRemaining)
    public LinearLayout llOverRemaining;

    @BindView(R.id.llMilestoneContainer)
    public LinearLayout llMilestoneContainer;

    @BindView(R.id.tvNoRemainingAct)
    public TextView tvNoRemainingAct;

    @BindView(R.id.cvActStatus)
    public CardView cvActStatus;

    @BindView(R.id.cvMileStoneData)
    public CardView cvMileStoneData;

    @BindView(R.id.tvCollapse)
    public TextView tvCollapse;

    @BindView(R.id.tvViewAll)
    public TextView tvViewAll;

    @BindView(R.id.cvMileStoneShow)
    public CardView cvMileStoneShow;

    @BindView(R.id.ivThumbUp)
    public ImageView ivThumbUp;

    @BindView(R.id.frameMilestone)
    public FrameLayout frameMilestone;

    /**
     * Created in initViews. Its threshold, maxVisibleMilestones and unsetValue fields, and its
     * day-count and status helpers, are used throughout, so it must exist before setupDashboard
     * runs.
     */
    private DashboardActivityHelper dashboardHelper;
    private LayoutInflater layoutInflater;
    private TextView textMilestone;
    /**
     * Defaults to true and is overwritten from the app-wide flag in onViewCreated before
     * setupDashboard reads it.
     */
    private boolean startFromScratch = true;
    /**
     * Lives inside the separately inflated milestone view, not the fragment root, so it is looked
     * up by hand in initViews and is null until then.
     */
    private LinearLayout milestoneItemsContainer = null;
    private TaskScheduleManager taskScheduleManager;
    /**
     * Today's completion percentage for non-optional tasks. The schedule callbacks write it on the
     * main thread, and the counting thread reads it as its stop value.
     */
    private int targetPercent;
    /**
     * Overall study progress, clamped to at most 100. It is kept as a field so the later layout
     * listener and animateProgressText can read it after updateStudyMetrics returns.
     */
    private float overallPercent;
    /**
     * Created without an explicit Looper, so it posts to the looper of the thread that constructs
     * the fragment. The counting threads use it to run view updates back on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * The counter shown by the today's-activity label and bar. Nothing here resets it, so a later
     * load counts up from its last value rather than from zero.
     */
    private int currentPercent = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_dashboard_new, viewGroup, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Together with MainApp.manualStudyStart, this flag decides in setupDashboard whether the
        // awaiting-start state is shown instead of progress figures.
        startFromScratch = MainApp.participantTriggerDay0Activated;
        // Must run before the next line, because it sets layoutInflater and binds the views that
        // initViews and setClickListeners use.
        bindAndInit(view);
        // Inflated with no parent. It is attached to llMilestoneContainer only in
        // displayMilestones, and only when milestones exist.
        View milestoneView = layoutInflater.inflate(R.layout.dashboard_milestone_view, null, false);
        // Passes the freshly inflated milestone view, not the fragment root, so the milestone
        // lookups search the right hierarchy.
        initViews(milestoneView);
        ((MainActivity)requireActivity()).hideSlideView();
    }

    /**
     * This method is used to bind and initialize butterknife and dashboard presenter
     */
    private void bindAndInit(View view) {
        // The presenter is created and given this fragment as its view, but no reference to it is
        // kept here.
        new DashboardPresenter().attachView(this);
        taskScheduleManager = new TaskScheduleManager();
        // Fills every @BindView field from the fragment's root view. Any access to those fields
        // before this line would see null.
        ButterKnife.bind(this, view);
        // Taken from the hosting activity. onViewCreated and addMilestoneItems use it to inflate
        // the milestone view and each milestone row.
        layoutInflater = LayoutInflater.from(getActivity());
    }

    /**
     * This method initializes the milestone textview and container, creates the helper,
     * sets the click listeners and sets up the dashboard
     */
    private void initViews(View view) {
        // These two views are not bound by ButterKnife because they sit in the milestone layout
        // rather than the fragment layout.
        textMilestone = view.findViewById(R.id.textMilestone);
        milestoneItemsContainer = view.findViewById(R.id.ll_milestones_item_container);
        dashboardHelper = new DashboardActivityHelper(this);
        // Relies on textMilestone having been found above, since it is one of the views that gets
        // this fragment as its click listener.
        setClickListeners();
        setupDashboard(view);
    }

    /**
     * Add listeners on overall study progress, today's activity progress,
     * view all, collapse, milestone and activity status
     */
    private void setClickListeners() {
        textOverallProgress.setOnClickListener(this);
        textTodaysActivity.setOnClickListener(this);
        tvViewAll.setOnClickListener(this);
        tvCollapse.setOnClickListener(this);
        textMilestone.setOnClickListener(this);
        btnActStatus.setOnClickListener(this);
    }

    /**
     * This method is used to set up the study progress and the milestone view,
     * or the awaiting state when the study has not started yet
     */
    private void setupDashboard(View view) {
        // If in "awaiting group start" state
        //milestone section is visible
        if (!startFromScratch && MainApp.manualStudyStart) {
            // In the awaiting state updateStudyMetrics is skipped, so neither the overall bar nor
            // today's task schedules are loaded. The milestones are still displayed.
            showAwaitingStudyState();
            displayMilestones(view);
        } else {
            // Must come before displayMilestones, which also reads the helper's elapsed-day count.
            // This call also starts the today's-activity load.
            updateStudyMetrics();
            displayMilestones(view);
        }
    }

    /**
     * This method is used to calculate study progress
     */
    private void updateStudyMetrics() {
        // Refreshes the client's data before the study start time is read on the next lines.
        MainApp.storageComponents.getApiClient().refreshAllData();

        int studyOverallPercentage;
        // The day count computed from this start time serves as the completed-days figure and as
        // the numerator of the overall percentage.
        long timeStamp = MainApp.storageComponents.getApiClient().getStudyStartMillis();

        // A zero start time skips the time-travel check, so the day count is then always measured
        // against the real current time.
        if (timeStamp!=0) {
            // When time travel is switched on, the stored travel date replaces "now" as the end of
            // the day count.
            if (PreferenceCache.get(PrefKeys.isUatTimeTraveling)) {
                studyOverallPercentage = DateUtils.getDays(timeStamp, PreferenceCache.get(PrefKeys.uatTimeTravelDate).getTime());
            } else {
                studyOverallPercentage = DateUtils.getDays(timeStamp, System.currentTimeMillis());
            }
        } else {
            studyOverallPercentage = DateUtils.getDays(timeStamp, System.currentTimeMillis());
        }

        // Example: with a duration of 90 days and 30 days elapsed, remaining is 60 and
        // overallPercent is 30 / 90 × 100 ≈ 33.3, so the bar animates to 33.
        int studyDuration = MainApp.appComponents.getResourceManager().getStudy().getStudyDuration();
        int totalDurationToCompleteStudy = 0;

        // Keeps the remaining-days figure at zero rather than negative once elapsed days exceed
        // the study length. For example, 100 elapsed of 90 gives 0 remaining.
        if (studyOverallPercentage > studyDuration) {
            totalDurationToCompleteStudy = 0;
        }else{
            totalDurationToCompleteStudy = studyDuration - studyOverallPercentage;
        }

        //putting data into overall target days
        dashboardHelper.setDayCountText(totalDurationToCompleteStudy, textValuedays, textValueRemaining,
                textMonth, textDays);

        //putting completed days
        dashboardHelper.setDayCountText(studyOverallPercentage, textValueCompleteddays, textValueCompleted,
                textCompletedMonth, textCompletedDays);

        //calculating overall complete certain percentage
        overallPercent = ((float) studyOverallPercentage / (float) studyDuration) * (float) 100;
        // Past the end of the study the ratio exceeds 1, so the value is capped and the bar and
        // label never show more than 100.
        if (overallPercent > 100.0F) {
            overallPercent = 100.0F;
        }
        // Animates the bar's progress property from its current value to the truncated percentage,
        // so 33.3 becomes 33.
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(progressOverall, "progress",
                (int) overallPercent);

        // The bar, the label slide and the label count all use the same helper duration.
        objectAnimator.setDuration(dashboardHelper.threshold);
        objectAnimator.start();

        //just need to put globallayoutlistener see why it is giving 0 on start
        progressOverall.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            // Widths are zero before the first layout pass, so the label position is worked out
            // here, once the bar and label have been measured.
            @Override
            public void onGlobalLayout() {
                // Removed before doing any work so the placement and animations run only once, not
                // on every later layout pass.
                progressOverall.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // At zero the label just shows the template with 0 filled in. It is neither moved
                // nor animated.
                if (overallPercent == 0) {
                    textProgress.setTextColor(requireContext().getResources().getColor(R.color.white));
                    String percentText = Sydalio.getString(MainApp.appContext, R.string.rsb_dashboard_percent);
                    percentText = percentText.replace("%s", String.valueOf((int) overallPercent));
                    Sydalio.setText(textProgress, percentText);

                } else {
                    //setting color of the percentage
                    textProgress.setTextColor(requireContext().getResources()
                            .getColor(R.color.white));

                    // Both measured widths go to the helper, which turns the percentage into the
                    // label's horizontal offset along the bar.
                    int width = textProgress.getWidth();
                    int progressWidth = progressOverall.getWidth();

                    float positionValue = dashboardHelper.calculateProgressScore((int) overallPercent, progressWidth, width);

                    // The translation and the bar animation share the helper threshold, so the label
                    // moves with the bar's fill.
                    ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(textProgress, "translationX", positionValue);
                    translationAnimator.setDuration(dashboardHelper.threshold);
                    translationAnimator.start();

                    // Starts the 0-to-overallPercent count on the label alongside the slide.
                    animateProgressText();
                }
            }
        });
        // Called only from this method, which is why schedules are never loaded in the
        // awaiting-start state.
        loadTaskSchedules();
    }

    /**
     * This method is used to populate milestone items
     */
    private void displayMilestones(View view) {
        List<MileStoneModel> milestones = MainApp.appComponents.getResourceManager().getMilestones();
        // The helper's elapsed-day count decides, in addMilestoneItems, which milestones count as
        // passed and how many days remain to the next one.
        int lastMileStoneDay = dashboardHelper.getDaysElapsed();
        // With no milestones, both milestone cards are hidden and the inflated milestone view is
        // never added to the layout.
        if (milestones == null || milestones.size() <= 0) {
            cvMileStoneShow.setVisibility(View.GONE);
            frameMilestone.setVisibility(View.GONE);
        } else {
            llMilestoneContainer.addView(view);
            // The collapsed view renders at most maxVisibleMilestones items from the list
            // filtered by getVisibleMilestones.
            if (milestones.size() > dashboardHelper.maxVisibleMilestones) {
                populateMilestones(milestones, lastMileStoneDay, dashboardHelper.maxVisibleMilestones);
                // Only the capped case resizes the card, after layout, from the data card's
                // measured height.
                adjustMilestoneCardHeight();
            } else {
                // A list no longer than the cap is rendered in full, but still through the
                // filtered list from getVisibleMilestones.
                populateMilestones(milestones, lastMileStoneDay, milestones.size());
            }
        }
    }

    /**
     * This method is used to show all milestones
     */
    private void showAllMilestones() {
        // Clears the previous rows first. Otherwise the new rows would be appended, and
        // addMilestoneItems' lookup of the previous row by child index would point at old rows.
        milestoneItemsContainer.removeAllViews();
        List<MileStoneModel> milestones = MainApp.appComponents.getResourceManager().getMilestones();
        int lastMileStoneDay = dashboardHelper.getDaysElapsed();
        // Unlike the collapsed path, this passes the unfiltered list and renders every entry.
        populateAllMilestones(milestones, lastMileStoneDay, milestones.size());
        // The expanded list is taller, so the outer card's minimum height is recomputed after
        // layout.
        adjustMilestoneCardHeight();
    }

    /**
     * This method is used to add milestone items with the bullet, line and color
     * matching their state
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void addMilestoneItems(int lastMileStoneDay, List<MileStoneModel> milestones,
                                   int val) {
        // Reset on each call, so only the first upcoming milestone in each rendering gets the
        // days-remaining block.
        boolean rightToPresentMileStone = true;
        // Each pass reads milestones.get(i), so val must not exceed the size of the list given.
        // Each pass also adds exactly one row to milestoneItemsContainer, which keeps child index
        // i matched to milestone i.
        for (int i = 0; i < val; i++) {

            // Inflated without a parent and then added to milestoneItemsContainer in whichever
            // branch below applies.
            View container = layoutInflater.inflate(R.layout.dashboard_milestone_item,
                    null, false);

            TextView tvName = container.findViewById(R.id.tv_milestone_name);
            LinearLayout item = container.findViewById(R.id.ll_line);
            LinearLayout remainingMilestone = container.findViewById(R.id.ll_remaining_milestone);
            View viewMileStone = container.findViewById(R.id.view_milestone);

            //set text
            if (MainApp.storageComponents.getApiClient().isSydalioEnable()) {
                // With Sydalio enabled, the name is looked up by a key built from the milestone id
                // plus "_milestoneName", with the model's own name passed as the second argument.
                Sydalio.setText(tvName, Sydalio.getString(milestones.get(i).getMilestoneId() + "_milestoneName", milestones.get(i).getMilestoneName()));
            } else {
                Sydalio.setText(tvName, milestones.get(i).getMilestoneName());
            }

            // A milestone counts as passed when the current day is past its day and it is not
            // flagged as the span in progress. For example, day 20 against milestone day 14 with
            // no span gives a dark grey bullet.
            if ((lastMileStoneDay > milestones.get(i).getMilestoneDay()) && !milestones.get(i).getMilestoneSpan()) {
                viewMileStone.setBackground(requireActivity().getDrawable(R.drawable.bg_darkgrey_bullet));
                milestoneItemsContainer.addView(container);
                // The connector line under a row is hidden on the list's last entry, since nothing
                // follows it.
                if (i == milestones.size() - 1) {
                    item.setVisibility(View.GONE);
                } else {
                    item.setVisibility(View.VISIBLE);
                }

                // When the list is capped, the row at index 3 also loses its connector.
                if (val == dashboardHelper.maxVisibleMilestones && i == 3) {
                    item.setVisibility(View.GONE);
                }

            } else if (milestones.get(i).getMilestoneSpan()) {
                // The milestone in progress is marked with the primary colour on its name and the
                // "current" bullet drawable.
                tvName.setTextColor(requireContext().getResources()
                        .getColor(R.color.colorPrimary));
                viewMileStone.setBackground(requireActivity().getDrawable(R.drawable.bg_darkgrey_milestone_current));
                milestoneItemsContainer.addView(container);
                if (i == milestones.size() - 1) {
                    item.setVisibility(View.GONE);
                } else {
                    item.setVisibility(View.VISIBLE);
                }

                if (val == dashboardHelper.maxVisibleMilestones && i == 3) {
                    item.setVisibility(View.GONE);
                }

                // Once more than one row is rendered, the last rendered row drops its connector
                // even when the list continues beyond it.
                if (val > 1) {
                    if (i == val - 1) {
                        item.setVisibility(View.GONE);
                    }
                }

            } else {
                viewMileStone.setBackground(requireActivity().getDrawable(R.drawable.bg_ic_followup));
                milestoneItemsContainer.addView(container);
                // Upcoming rows get no visible connector. INVISIBLE keeps the line's space in the
                // layout, while GONE would remove it.
                item.setVisibility(View.INVISIBLE);

                // Also hides the connector of the row just above, so no line leads into an
                // upcoming milestone. The first row has no predecessor.
                if (i != 0) {
                    LinearLayout linearLayoutPrevious =
                            milestoneItemsContainer.getChildAt(i - 1).findViewById(R.id.ll_line);
                    linearLayoutPrevious.setVisibility(View.INVISIBLE);
                }

                // As in the span branch, the last rendered row's connector is removed entirely
                // with GONE.
                if (val > 1) {
                    if (i == val - 1) {
                        item.setVisibility(View.GONE);
                    }
                }

                // Only the first upcoming milestone gets the countdown, because the flag is
                // cleared once used. The countdown is skipped when the current day equals
                // unsetValue (not started).
                if (rightToPresentMileStone) {
                    if (lastMileStoneDay != dashboardHelper.unsetValue) {
                        remainingMilestone.setVisibility(View.VISIBLE);
                        rightToPresentMileStone = false;

                        // Negative for a milestone still ahead. For example, current day 10 and
                        // milestone day 14 give −4, and Math.abs below shows 4.
                        int daysRemaining = lastMileStoneDay - milestones.get(i).getMilestoneDay();

                        TextView tvMonth = container.findViewById(R.id.tv_milestone_month);
                        TextView tvDays = container.findViewById(R.id.tv_milestone_days);
                        TextView textMonth = container.findViewById(R.id.textmonthMilestone);
                        TextView textDays = container.findViewById(R.id.textDaysUpcoming);

                        // The helper splits the absolute day count across the day and month labels
                        // of this row's countdown block.
                        dashboardHelper.setDayTitleText(Math.abs(daysRemaining),tvDays, tvMonth, textMonth, textDays);
                    }
                }
            }
        }
    }

    /**
     * This method is used to hide the milestone section when the study is active with
     * modifications and there are no modifications, and to show it otherwise
     */
    private void updateMilestoneVisibility() {
        // Both milestone cards are hidden only when the participant is active with modifications
        // and the UAT list is empty. Any other combination shows them.
        if (MainApp.appComponents.getResourceManager().getParticipant().isActiveWithModifications() && MainApp.appComponents.getResourceManager().getUatList().isEmpty()) {
            cvMileStoneShow.setVisibility(View.GONE);
            frameMilestone.setVisibility(View.GONE);
        } else {
            cvMileStoneShow.setVisibility(View.VISIBLE);
            frameMilestone.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This method is used to animate the overall progress percentage text from 0
     * to the current value
     */
    private void animateProgressText() {
        // Counts integers from 0 to the truncated overall percentage over the same duration as the
        // bar, so a value of 33.3 counts up to 33.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, (int) overallPercent);
        valueAnimator.setDuration(dashboardHelper.threshold);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each animation frame puts the current integer into the "%s" placeholder of the
                // percent template and shows it on the label.
                String percentageTextResult = animation.getAnimatedValue().toString();
                String percentText = Sydalio.getString(MainApp.appContext, R.string.rsb_dashboard_percent);
                percentText = percentText.replace("%s", String.valueOf(percentageTextResult));
                Sydalio.setText(textProgress, percentText);
            }
        });
        valueAnimator.start();
    }

    /**
     * Handles clicks on the overlay labels, the activity status button and the
     * milestone view all and collapse buttons
     */
    @Override
    public void onClick(View view) {
        // Three labels open tooltips of different overlay types, one button switches to the
        // activities tab, and the last two cases toggle the milestone list.
        switch (view.getId()) {
            case R.id.textOverallProgress:
                ((MainActivity)requireActivity()).showOverlayTooltip(view, DashboardOverlayConsumer.OverlayType.OVERALL_PROGRESS);
                break;
            case R.id.textTodaysActivty:
                ((MainActivity)requireActivity()).showOverlayTooltip(view, DashboardOverlayConsumer.OverlayType.TODAYS_ACTIVITY);
                break;
            case R.id.textMilestone:
                ((MainActivity)requireActivity()).showOverlayTooltip(view, DashboardOverlayConsumer.OverlayType.MILESTONE);
                break;
            case R.id.btnActStatus:
                openActivitiesTab();
                break;
            // Only one of "view all" and "collapse" is shown at a time. Each click rebuilds the
            // list and swaps which of the two is visible.
            case R.id.tvCollapse:
                collapseMilestones();
                tvViewAll.setVisibility(View.VISIBLE);
                tvCollapse.setVisibility(View.GONE);
                break;
            case R.id.tvViewAll:
                showAllMilestones();
                tvViewAll.setVisibility(View.GONE);
                tvCollapse.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Switches the main screen to the tasks list as if its bottom-navigation tab had been picked.
     */
    private void openActivitiesTab() {
        // Marks the activities item as checked so the bottom bar matches the fragment being shown.
        BottomNavigationView bottomNavigation = requireActivity().findViewById(R.id.bottom_navigation);
        bottomNavigation.getMenu().findItem(R.id.action_activities).setChecked(true);

        TasksFragment fragment = new TasksFragment();
        String tag = TasksFragment.class.getName();
        final FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        final FragmentTransaction ft = fragmentManager.beginTransaction();

        // Pops back-stack entries down to and including any saved under the TasksFragment tag
        // before replacing the container, so an older tasks entry is not left beneath the new one.
        fragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ft.replace(R.id.frame_container, fragment, tag);
        // The replacement is not added to the back stack.
        ft.commit();
        ((MainActivity)requireActivity()).updateToolbarTitle();
    }

    /**
     * This method is used to add the milestones selected for the given day
     * and update the milestone section's visibility
     */
    private void populateMilestones(List<MileStoneModel> milestones, int lastMileStoneDay, int val) {
        // Rows come from the helper's list filtered by the current day, while val was worked out
        // from the full list's size by the callers.
        addMilestoneItems(lastMileStoneDay, dashboardHelper.getVisibleMilestones(milestones, lastMileStoneDay), val);
        // Runs after every rebuild so that the participant and UAT conditions can still hide the
        // cards.
        updateMilestoneVisibility();
    }

    /**
     * This method is used to add the given milestones
     */
    private void populateAllMilestones(List<MileStoneModel> milestones, int lastMileStoneDay, int val) {
        // Unlike populateMilestones, this skips both the day filter and the visibility check.
        addMilestoneItems(lastMileStoneDay, milestones, val);
    }

    /**
     * This method is used to adjust the milestone card's height once it is laid out
     */
    private void adjustMilestoneCardHeight() {
        // The data card's height is only known after the rebuilt rows have been laid out, so the
        // work waits for the next global layout.
        cvMileStoneData.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so that the resize runs only once per rebuild.
                cvMileStoneData.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int height = cvMileStoneData.getMeasuredHeight();
                updateMilestoneVisibility();
                // The outer card's minimum height is the data card's measured height plus 100
                // pixels.
                cvMileStoneShow.setMinimumHeight(height + 100);
            }
        });
    }

    /**
     * This method is used to show the collapsed milestone list again
     */
    private void collapseMilestones() {
        // Clears the expanded rows before rendering the capped set, so the row indices used in
        // addMilestoneItems start again from zero.
        milestoneItemsContainer.removeAllViews();
        List<MileStoneModel> milestones = MainApp.appComponents.getResourceManager().getMilestones();
        int lastMileStoneDay = dashboardHelper.getDaysElapsed();

        // Same capping rule as displayMilestones. The milestone view is already attached here, so
        // it is not added again.
        if (milestones.size() > dashboardHelper.maxVisibleMilestones) {
            populateMilestones(milestones, lastMileStoneDay, dashboardHelper.maxVisibleMilestones);
            adjustMilestoneCardHeight();
        } else {
            populateMilestones(milestones, lastMileStoneDay, milestones.size());
        }
    }

    /**
     * This method is used to show that when group is not launch
     */
    private void showAwaitingStudyState() {
        // Hides the overall percentage label entirely and sets the completed and remaining blocks
        // INVISIBLE, so they keep their space.
        textProgress.setVisibility(View.GONE);
        llOverComplete.setVisibility(View.INVISIBLE);
        llOverRemaining.setVisibility(View.INVISIBLE);
        // Replaces the status text with the awaiting-start label and shows it in light grey.
        String waitingStr = Sydalio.getString(MainApp.appContext.getResources(), R.string.dashboard_awaiting_study_to_start_label);
        Sydalio.setText(tvCurrentStatus, waitingStr);
        tvCurrentStatus.setTextColor(requireActivity().getResources().getColor(R.color.grey_text_light));
    }

    /**
     * This method is used to show activity progress for today
     */
    @SuppressLint("SetTextI18n")
    private synchronized void loadTaskSchedules() {

        // When a time-travel start day is stored, the tasks for the stored travel date are loaded.
        // Otherwise today's tasks are loaded.
        if (PreferenceCache.get(PrefKeys.uatTimeTravelStartDay) != null) {
            Date date = new Date(PreferenceCache.get(PrefKeys.uatTimeTravelDate).getTime());
            // Loading runs on the io scheduler and the result is handled on the main thread, where
            // the callback updates views. The subscription is stored in DisposableHolder, and
            // errors are only printed.
            DisposableHolder.addDisposable(taskScheduleManager.getScheduledTasksByDate(requireContext(), date)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onTaskSchedulesLoaded, Throwable::printStackTrace));
        } else {
            DisposableHolder.addDisposable(taskScheduleManager.getTodayScheduledTasksByDay(requireContext())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onTodayTaskSchedulesLoaded, Throwable::printStackTrace));
        }

    }

    /**
     * Used for the time-travel date. It computes the same figures as onTodayTaskSchedulesLoaded.
     */
    private void onTaskSchedulesLoaded(List<TaskSchedule> taskSchedules) throws Exception {

        float totalCompletedTaskPercent = 0f;
        float totalNotCompletedTaskPercent = 0f;
        List<TaskSchedule> notOptionalTaskList;


        // Optional tasks are left out of both counts, so they never affect the percentage or the
        // remaining count.
        for (int i = 0; i < taskSchedules.size(); i++) {
            if (taskSchedules.get(i).completed) {
                if (!taskSchedules.get(i).activityIsOptional) {
                    totalCompletedTaskPercent += 1;
                }
            } else {
                if (!taskSchedules.get(i).activityIsOptional) {
                    totalNotCompletedTaskPercent += 1;
                }
            }
        }

        try {
            notOptionalTaskList = new ArrayList<>();
            for(TaskSchedule taskSchedule: taskSchedules) {
                if(!taskSchedule.activityIsOptional) {
                    notOptionalTaskList.add(taskSchedule);
                }
            }

            // Example: 3 of 4 non-optional tasks completed gives round(0.75 × 100) = 75. With no
            // non-optional tasks, 0 / 0 is NaN in float arithmetic and Math.round returns 0, so
            // the branches below see 0.
            targetPercent = Math.round((totalCompletedTaskPercent / (float) notOptionalTaskList.size()) * 100.0F);

            // Only a positive target starts the background count. Zero is written straight to the
            // label.
            if (targetPercent > 0) {
                // The count sleeps between steps, so it runs on its own thread rather than
                // blocking the main thread that delivers this callback.
                new Thread(() -> runPercentAnimation()).start();
            } else {
                String c = String.valueOf(targetPercent);
                String percentText = Sydalio.getString(MainApp.appContext, R.string.rsb_dashboard_percent);
                percentText = percentText.replace("%s", c);
                Sydalio.setText(textCompletepercent, percentText);
            }

            // The checks run in order: all required tasks done, then no tasks at all, then no
            // required tasks, and otherwise the number still open.
            if (targetPercent == 100) {

                dashboardHelper.showTodaysActivity();

            } else if (taskSchedules.isEmpty()) {

                dashboardHelper.showCurrentStatus();

            } else if (notOptionalTaskList.size() == 0) {
                dashboardHelper.showCurrentStatus();

            } else {
                // Passes the count of non-optional tasks not yet completed, truncated from the
                // float tally.
                dashboardHelper.showRemainingActivities((int) totalNotCompletedTaskPercent);
            }

        } catch (Exception exc) {
            // Any exception in the calculation or the helper calls is only printed, which leaves
            // the views as they were.
            exc.printStackTrace();
        }
    }

    /**
     * This method is used to show activity progress for today
     */
    @SuppressLint("SetTextI18n")
    private void onTodayTaskSchedulesLoaded(List<TaskSchedule> task_schedules) throws Exception {

        float total_task_completed = 0f;
        float total_task_not_completed = 0f;
        List<TaskSchedule> text_activities = null;

        // Same tally as onTaskSchedulesLoaded: completed and open counts include only tasks not
        // marked optional.
        for (int i = 0; i < task_schedules.size(); i++) {
            if (task_schedules.get(i).completed) {
                if (!task_schedules.get(i).activityIsOptional) {
                    total_task_completed += 1;
                }
            } else {
                if (!task_schedules.get(i).activityIsOptional) {
                    total_task_not_completed += 1;
                }
            }
        }

        try {
            text_activities = new ArrayList<>();
            for(TaskSchedule taskSchedule: task_schedules) {
                if(!taskSchedule.activityIsOptional) {
                    text_activities.add(taskSchedule);
                }
            }
            // Example: 1 of 3 required tasks done gives round(33.33) = 33. With an empty list the
            // NaN from 0 / 0 rounds to 0.
            targetPercent = Math.round((total_task_completed / (float) text_activities.size()) * 100.0F);

            if (targetPercent > 0) {
                // Same background count as the time-travel path, but it posts
                // updatePercentTextOnThread for each step.
                new Thread(() -> runPercentAnimationOnThread()).start();
            } else {
                String completedPercentage = String.valueOf(targetPercent);
                String percentText = Sydalio.getString(MainApp.appContext, R.string.rsb_dashboard_percent);
                percentText = percentText.replace("%s", completedPercentage);
                Sydalio.setText(textCompletepercent, percentText);
            }

            // 100 percent shows the completed-today state. Empty or all-optional lists show the
            // current status instead of a remaining count.
            if (targetPercent == 100) {
                dashboardHelper.showTodaysActivity();
            } else if (task_schedules.isEmpty()) {
                dashboardHelper.showCurrentStatus();
            } else if (text_activities.size() == 0) {
                dashboardHelper.showCurrentStatus();
            } else {
                dashboardHelper.showRemainingActivities((int) total_task_not_completed);
            }

        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * This method is used to count the activity progress percentage up step by step
     * and post each step to the UI
     */
    private void runPercentAnimation() {
        // Runs off the main thread. It stops as soon as currentPercent reaches targetPercent, so a
        // target at or below the current value posts nothing.
        while (currentPercent < targetPercent) {
            try {
                // One step every 40 ms, so reaching 75 from zero takes about 3 seconds.
                Thread.sleep(40L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            currentPercent++;
            // Each step is posted through the Handler so that the label and bar change on the
            // Handler's thread, not on this worker thread.
            handler.post(this::updatePercentText);
        }
    }

    /**
     * This method is used to count the activity progress percentage up step by step
     * and post each step to the UI
     */
    private void runPercentAnimationOnThread() {
        // Same stepping as runPercentAnimation: it advances one point per 40 ms until the target
        // is reached.
        while (currentPercent < targetPercent) {
            try {
                Thread.sleep(40L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            currentPercent++;
            handler.post(this::updatePercentTextOnThread);
        }
    }

    /**
     * This method is used to update activity progress percentage and text
     */
    @SuppressLint("SetTextI18n")
    private void updatePercentText() {
        // Runs on the Handler's thread for each step and fills the percent template with the
        // current count.
        String percentText = Sydalio.getString(MainApp.appContext, R.string.rsb_dashboard_percent);
        percentText = percentText.replace("%s", String.valueOf(currentPercent));
        Sydalio.setText(textCompletepercent, percentText);
        // The thumbs-up icon appears only when the count reaches exactly 100, which happens only
        // when every required task is completed.
        if (currentPercent == 100) {
            ivThumbUp.setVisibility(View.VISIBLE);
        }

        // The today's-activity bar follows the same value as the label, step by step.
        progressTodaysActivity.setProgress(currentPercent);
    }

    /**
     * This method is used to update activity progress percentage and text
     */
    @SuppressLint("SetTextI18n")
    private void updatePercentTextOnThread() {
        // Posted once per step by runPercentAnimationOnThread. It draws the label, the thumbs-up
        // at 100 and the bar exactly as updatePercentText does.
        String percentText = Sydalio.getString(MainApp.appContext, R.string.rsb_dashboard_percent);
        percentText = percentText.replace("%s", String.valueOf(currentPercent));
        Sydalio.setText(textCompletepercent, percentText);
        if (currentPercent == 100) {
            ivThumbUp.setVisibility(View.VISIBLE);
        }

        progressTodaysActivity.setProgress(currentPercent);
    }
}
