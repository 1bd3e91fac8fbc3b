/*
 * Shows how many times an activity was completed today and lists those completion times. The times
 * are converted from UTC to local time, sorted, upper-cased and shown in 24-hour form when the
 * device uses it. Tapping a time, or pressing Next, which uses the last raw entry, maps the
 * displayed text back to its raw entry to extract a schedule token. The layout then starts the
 * task through TasksFragment.presenter and finishes the activity three seconds later. initialize
 * and setCallbacks must run before any click or back press.
 */
package com.thread.TURBO.ui.layout.dailysummary;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.R;
import com.thread.TURBO.dailysummary.CompletionSummary;
import com.thread.TURBO.task_schedule.TaskProvider;
import com.thread.TURBO.task_schedule.TaskSchedule;
import com.thread.TURBO.ui.fragment.tasks.TasksFragment;
import com.thread.TURBO.utils.DateUtils;

import app.ui.adapter.TimeSlotAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.Task;
import org.talberia.backbone.ui.PinCodeActivity;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.utils.FormatHelper;
import org.talberia.backbone.utils.TextUtils;

import app.session.ResourceUtils;

/**
 * This layout, its Next button's click listener and the time list's selection listener are all the
 * same object.
 */
public class DailySummaryStepLayout extends RelativeLayout
        implements StepLayout, View.OnClickListener, TimeSlotAdapter.TimeSelectListener {
    @BindView(R.id.tv_desc)
    TextView mTvDesc;

    @BindView(R.id.time_list)
    ListView listView;

    @BindView(R.id.copyrightText)
    TextView mCopyright;
    @BindView(R.id.btnNext)
    Button mBtNext;

    /**
     * Navigation goes through this field, so setCallbacks must come before the first click or back
     * press.
     */
    private StepCallbacks callbacks;
    private StepResult stepResult;
    private Step step;
    /**
     * These three fields are filled only when a time is selected.
     */
    private TaskSchedule taskSchedule;
    private TaskProvider taskProvider;
    private Task task;
    /**
     * This context is used for the 24-hour check, for toasts and for finishing the host. The cast
     * in handleTimeSelected requires it to be an Activity.
     */
    private Context context;
    public DailySummaryStepLayout(Context context) {
        super(context);
        this.context = context;
    }

    public DailySummaryStepLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    public DailySummaryStepLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }



    @Override
    public void onClick(View v) {
        // Both branches pass the last entry in its display form. With no recorded times, the step simply moves
        // forward.
        CompletionSummary completionSummary = ((DailySummaryStep) step).getCompletionSummary();
        List<String> times = completionSummary.getCompletionTimes();

        // Check if the times list is not empty and not null
        if (times != null && !times.isEmpty()) {
            if (times.size() == 1) {
                handleTimeSelected(toDisplayTime(times.get(0)));
            } else {
                handleTimeSelected(toDisplayTime(times.get(times.size() - 1)));
            }
        } else {
            // Advancing here saves no result for the step.
            callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, null);
        }
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        // A missing result is replaced with a new StepResult for this step.
        this.stepResult = result != null ? result : new StepResult(step);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View rootView = inflater.inflate(R.layout.layout_daily_summary, this, true);
        ButterKnife.bind(this, rootView);

        DailySummaryStep dailySummaryStep = (DailySummaryStep) step;
        CompletionSummary summary = dailySummaryStep.getCompletionSummary();

        // The count starts from the schedule's dailyCompletionCount. When raw times exist, it
        // becomes their number, which includes entries later dropped from the display. For
        // example, three raw entries give a count of 3 whatever the schedule holds.
        int defaultCompletionCount = 0;
        TaskSchedule context = dailySummaryStep.taskSchedule;
        if(context != null) {
            defaultCompletionCount = context.dailyCompletionCount;
        }
        ArrayList<String> displayTimes = new ArrayList<>();
        if (summary.completionTimes != null && !summary.completionTimes.isEmpty()) {

            List<String> formattedTimes = formatCompletionTimes(summary.completionTimes);
            for (String time : formattedTimes) {
                displayTimes.add(time.toUpperCase());
            }


            defaultCompletionCount = summary.getCompletionTimes().size();
        }

        listView.setDivider(null);
        String[] spinnerOptions = new String[displayTimes.size()];
        for (int i = 0; i < displayTimes.size(); i++) {
            spinnerOptions[i] = displayTimes.get(i);
        }
        TimeSlotAdapter adapter = new TimeSlotAdapter(displayTimes, getContext(), this);
        listView.setAdapter(adapter);

        Sydalio.setText(mTvDesc, ResourceUtils.getFormattedString(R.string.you_have_completed_this_activity_n_times_today,defaultCompletionCount));

        String copyrightText = dailySummaryStep.getCopyrightText();
        if (!TextUtils.isEmpty(copyrightText)) {
            Sydalio.setText(mCopyright, Html.fromHtml(copyrightText));
        }

        // When questions are disabled, the Next button is hidden but still takes up its space and
        // keeps its listener.
        if (!PinCodeActivity.isDisableQuestion){
            mBtNext.setVisibility(VISIBLE);
        } else {
            mBtNext.setVisibility(INVISIBLE);
        }
        mBtNext.setOnClickListener(this);

        // Touches are ignored while another window covers this view.
        setFilterTouchesWhenObscured(true);
    }

    /**
     * A back press always saves with ACTION_PREV and returns false.
     */
    @Override
    public boolean isBackEventConsumed() {
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }


    /**
     * Each raw entry is cut to its first 18 characters before conversion, so a shorter string
     * throws StringIndexOutOfBoundsException. Entries that convert to null or empty text are
     * dropped. Sorting happens in 12-hour form, before any 24-hour conversion, because the
     * comparator parses with the 12-hour formatter.
     */
    private List<String> formatCompletionTimes(List<String> times) {
        List<String> formattedTimes = new ArrayList<>();

        for (String time : times) {
            String shortTime = time.substring(0, 18);
            String localTime = DateUtils.getLocalTimeFromUTC(shortTime);

            if (localTime != null && !localTime.isEmpty()) {
                formattedTimes.add(localTime);
            }
        }

        sortTimes(formattedTimes);

        if (android.text.format.DateFormat.is24HourFormat(context)) {
            return convertTo24HourFormat(formattedTimes);
        }
        return formattedTimes;
    }

    /**
     * If either string fails to parse, the two compare as equal.
     */
    private static int compareTimes(SimpleDateFormat formatter, String time1, String time2) {
        try {
            Date date1 = formatter.parse(time1);
            Date date2 = formatter.parse(time2);
            return date1.compareTo(date2);
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Entries that fail to parse as 12-hour times are logged and left out.
     */
    private List<String> convertTo24HourFormat(List<String> times) {
        List<String> convertedTimes = new ArrayList<>();
        SimpleDateFormat inputFormat = FormatHelper.SIMPLE_FORMAT_12_TIME();
        SimpleDateFormat outputFormat = FormatHelper.SIMPLE_FORMAT_24_TIME();

        for (String time : times) {
            try {
                Date date = inputFormat.parse(time);
                convertedTimes.add(outputFormat.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return convertedTimes;
    }



    private void sortTimes(List<String> times) {
          SimpleDateFormat formatter = FormatHelper.SIMPLE_FORMAT_12_TIME();
        Collections.sort(times, (s1, s2) -> compareTimes(formatter, s1, s2));
    }

    /**
     * Runs one raw entry through the same pipeline the list uses, without upper-casing. It returns
     * "" when the entry is dropped.
     */
    private String toDisplayTime(String rawTime) {
        List<String> formatted = formatCompletionTimes(Collections.singletonList(rawTime));
        return formatted.isEmpty() ? "" : formatted.get(0);
    }

    @Override
    public void onTimeSelected(String time) {
        handleTimeSelected(time);
    }

    /**
     * Finds the raw entry whose local time matches the chosen text, ignoring case because the list
     * shows upper-case text. Its '*' characters are treated as commas and the second field becomes
     * the schedule token, so a matching entry must contain one of them. If several entries match,
     * the last one wins. With no match, the token stays empty.
     */
    private void handleTimeSelected(String time) {
        CompletionSummary completionSummary = ((DailySummaryStep) step).getCompletionSummary();
        List<String> times = completionSummary.getCompletionTimes();
        SimpleDateFormat dateFormat = FormatHelper.SIMPLE_FORMAT_24_TIME();
        SimpleDateFormat originalDateFormat = FormatHelper.SIMPLE_FORMAT_12_TIME();

        String scheduleTimeString = "";
        for (String originalTime : times) {

            String formattedTime = DateUtils.getLocalTimeFromUTC(originalTime);
            if (android.text.format.DateFormat.is24HourFormat(context)) {
                try {
                    Date date = originalDateFormat.parse(formattedTime);
                    formattedTime = dateFormat.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            if (formattedTime.equalsIgnoreCase(time)) {
                originalTime = originalTime.replace("*", ",");
                String[] split = originalTime.split(",");
                scheduleTimeString = split[1];
            }
        }

        taskSchedule = ((DailySummaryStep) step).taskSchedule;
        taskProvider = new TaskProvider();
        // The loaded task is only checked for null, and a missing task just shows an error toast.
        task = TaskProvider.loadTask(context, taskSchedule);
        if (task == null) {
            Toast.makeText(context, Sydalio.getString(getResources(), R.string.local_error_load_task), Toast.LENGTH_SHORT).show();
        } else {
            if (TasksFragment.presenter != null) {
                TasksFragment.presenter.startTaskWithToken(taskSchedule, scheduleTimeString);
                // Once the task has started, the host Activity is finished after the 3000 ms
                // countdown. The ticks every 1000 ms do nothing.
                new CountDownTimer(3000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }
                    @Override
                    public void onFinish() {
                       ((Activity)context).finish();
                    }
                }.start();
            } else {
                // Without a presenter, the step goes back instead.
                callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
            }
        }
    }
}
