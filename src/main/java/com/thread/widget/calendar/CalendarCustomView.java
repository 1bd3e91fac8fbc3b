/*
 * Shows a month-grid calendar whose paging is limited to a date range that arrives asynchronously.
 * The two-argument constructor subscribes to the study count from TaskScheduleManager. When the
 * count arrives, setupCalendar fixes the min and max dates, inflates the layout, renders the first
 * month and wires the buttons. Each navigation click shifts the shared calendar cursor, asks
 * canMoveForward or canMoveBackward, and then either re-renders or undoes the shift. Adapter
 * callbacks come back through this view's listener methods and go on to outside listeners, while
 * the selected date lives in a static field of CalendarAdapter.
 */
package com.thread.widget.calendar;

import applogger.AppLogger;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.study3.DisposableHolder;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.task_schedule.TaskScheduleManager;
import com.thread.TURBO.utils.SingleUtils;

import app.session.PreferenceCache;

import calendar.CalendarAdapter;
import calendar.DateSelectionListener;
import calendar.DisabledDateListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.talberia.backbone.utils.LanguageUtils;

public class CalendarCustomView extends LinearLayout implements DateSelectionListener, DisabledDateListener {

    private static final String logTag = CalendarCustomView.class.getSimpleName();
    private ImageButton previousMonthButton,
            nextMonthButton,
            previousYearButton,
            nextYearButton;
    private TextView currentDateView,
            currentYearView;
    private Button addEventButton;
    private GridView calendarGrid;
    private Context context;
    /**
     * Header formats, English until setupCalendar swaps them for the language stored in
     * preferences.
     */
    private SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM", Locale.ENGLISH),
            yearFormat = new SimpleDateFormat("yyyy", Locale.ENGLISH);
    /**
     * Cursor for the shown month and year; navigation moves it and updateCalendar reads it. Its
     * time of day is copied into every grid cell, because updateCalendar never clears it.
     */
    private Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
    private CalendarAdapter adapter;
    DateSelectionListener dateSelectionListener;
    DisabledDateListener inactiveDateSelectionListener;
    /**
     * Navigation bounds, null until setupCalendar runs; a null bound leaves that direction
     * unlimited in canMoveForward and canMoveBackward.
     */
    Date maxDate;
    Date minDate;
    /**
     * Fallback lower bound, read from the resource manager during construction by every
     * constructor.
     */
    Date defaultMinDate = MainApp.appComponents.getResourceManager().getStartOfStartDay().toDate();
    TaskScheduleManager taskScheduleManager;

    /**
     * Inflates calendar_layout as children of this view and caches its widgets; it relies on the
     * context field, which only the two-argument constructor sets. setFilterTouchesWhenObscured
     * makes the layout discard touches while another visible window covers it.
     */
    private void initViews() {
        View calendarLayoutView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.calendar_layout, this);

        previousMonthButton = calendarLayoutView.findViewById(R.id.previous_month);
        nextMonthButton = calendarLayoutView.findViewById(R.id.next_month);
        currentDateView = calendarLayoutView.findViewById(R.id.display_current_date);

        previousYearButton = calendarLayoutView.findViewById(R.id.previous_year);
        nextYearButton = calendarLayoutView.findViewById(R.id.next_year);
        currentYearView = calendarLayoutView.findViewById(R.id.display_current_year);

        addEventButton = calendarLayoutView.findViewById(R.id.add_calendar_event);
        calendarGrid = calendarLayoutView.findViewById(R.id.calendar_grid);
        calendarLayoutView.setFilterTouchesWhenObscured(true);
    }

    // Past the max month in the same year, the month is clamped to the max date's month
    private boolean canMoveForward() {
        // Years and months come from Date.getYear and getMonth (years since 1900, zero-based
        // months) on both sides, so they compare consistently. Example: a max in March 2025 with
        // the cursor on May 2025 moves the cursor to March and returns true. Any 2026 cursor
        // returns false. Because this check can change calendar, callers render after it.
        boolean canMove = true;
        if (maxDate != null) {
            if (maxDate.getYear() > calendar.getTime().getYear()) {
                canMove = true;
            } else if (maxDate.getYear() == calendar.getTime().getYear()) {
                if (maxDate.getMonth() >= calendar.getTime().getMonth()) {
                    canMove = true;
                } else if (maxDate.getMonth() < calendar.getTime().getMonth()) {
                    calendar.set(Calendar.MONTH, maxDate.getMonth());
                    canMove = true;
                } else
                    canMove = false;
            } else
                canMove = false;
        }
        return canMove;
    }

    // Before the min month in the same year, the month is clamped to the min date's month
    private boolean canMoveBackward() {
        // Mirror of canMoveForward. Example: a min in March 2025 with the cursor on January 2025
        // moves the cursor to March and returns true. A cursor in December 2024 returns false,
        // because the min year is later.
        boolean canMove = true;
        if (minDate != null) {
            if (minDate.getYear() < calendar.getTime().getYear()) {
                canMove = true;
            } else if (minDate.getYear() == calendar.getTime().getYear()) {

                if (minDate.getMonth() <= calendar.getTime().getMonth()) {
                    canMove = true;
                } else if (minDate.getMonth() > calendar.getTime().getMonth()) {
                    calendar.set(Calendar.MONTH, minDate.getMonth());
                    canMove = true;
                } else
                    canMove = false;
            } else
                canMove = false;
        }
        return canMove;
    }


    private static void onItemClick(AdapterView parent, View v, int position, long l) {
        // No action on grid item click
    }

    /**
     * Runs once the study count arrives. Adding studyCount days to the captured instant makes the
     * max date, for a count of 10, ten days after construction. The min date is that same day only
     * when manualStudyStart is set and participantTriggerDay0Activated is not; otherwise it is
     * defaultMinDate.
     */
    private void setupCalendar(Calendar calendarInstance, Integer studyCount) throws Exception {

        calendarInstance.add(Calendar.DATE, studyCount);
        // Clears the selection shared by all CalendarAdapter instances, so a pick made earlier
        // does not carry into this view.
        CalendarAdapter.selectedDate = null;
        if (MainApp.manualStudyStart) {
            if (MainApp.participantTriggerDay0Activated) {
                setMinDate(defaultMinDate);
            } else {
                setMinDate(calendarInstance.getTime());
            }
        } else {
            setMinDate(defaultMinDate);
        }
        setMaxDate(calendarInstance.getTime());

        // These formats replace the English ones before the first render.
        if (MainApp.storageComponents.getApiClient().isSydalioEnable()) {
            // The language comes from the languageCulture preference, with en used when it is
            // unset.
            Locale locale = org.talberia.backbone.utils.LanguageUtils.getLocaleFromSelectedLanguage(PreferenceCache.getPreferences(true)
                    .getString("languageCulture", "en"));
            monthFormat = new SimpleDateFormat("MMMM", locale);
            yearFormat = new SimpleDateFormat("yyyy", locale);
        }
        // The widgets must exist before updateCalendar and the bind calls, because all of them
        // dereference the cached views.
        initViews();
        updateCalendar();
        bindPreviousMonthButton();
        bindNextMonthButton();
        bindPreviousYearButton();
        bindNextYearButton();
        bindGridClick();
    }

    /**
     * Captures the current instant now; setupCalendar shifts it when the count arrives. On a
     * failed request the stack trace is only printed, so the view stays uninflated and without
     * bounds. The subscription is registered with DisposableHolder rather than kept by this view.
     */
    public CalendarCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        taskScheduleManager = new TaskScheduleManager();
        Calendar calendarInstance = Calendar.getInstance();

        DisposableHolder.addDisposable(taskScheduleManager.getMinMaxStudyCount(context, true)
                .compose(SingleUtils.applyDefault())
                .subscribe(studyCount -> setupCalendar(calendarInstance, studyCount), Throwable::printStackTrace));

    }

    /**
     * This constructor and the three-argument one only call the superclass: context stays null, no
     * range is loaded and no layout is inflated.
     */
    public CalendarCustomView(Context context) {
        super(context);
    }

    public CalendarCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Example: on December 2025 with a max in December 2025, the cursor steps to January 2026.
     * canMoveForward then returns false because the max year is earlier, and the cursor returns to
     * December.
     */
    private void onNextMonthClick(View v) {
        calendar.add(Calendar.MONTH, 1);
        if (canMoveForward()) {
            updateCalendar();
        } else {
            calendar.add(Calendar.MONTH, -1);
        }
    }

    /**
     * Lands on January of the next year, so the check tests the earliest month of that year.
     * Example: on June 2025 with a max in March 2026, January 2026 is shown. With a max in
     * December 2025 the check fails, and both the year and June are restored.
     */
    private void onNextYearClick(View v) {
        calendar.add(Calendar.YEAR, 1);
        int savedMonth = calendar.get(Calendar.MONTH);
        calendar.set(Calendar.MONTH, 0);
        if (canMoveForward()) {
            updateCalendar();
        } else {
            calendar.add(Calendar.YEAR, -1);
            calendar.set(Calendar.MONTH, savedMonth);
        }
    }

    /**
     * Example: on March 2025 with a min in March 2025, the cursor steps to February.
     * canMoveBackward clamps it back to March and returns true, so March is rendered again.
     */
    private void onPreviousMonthClick(View v) {
        calendar.add(Calendar.MONTH, -1);
        if (canMoveBackward()) {
            updateCalendar();
        } else {
            calendar.add(Calendar.MONTH, 1);
        }
    }

    /**
     * Lands on December of the previous year, which canMoveBackward may clamp to the min month.
     * Example: on June 2025 with a min in March 2024, December 2024 is shown. With a min in March
     * 2025 the min year is later, so June 2025 is restored.
     */
    private void onPreviousYearClick(View v) {
        calendar.add(Calendar.YEAR, -1);
        int savedMonth = calendar.get(Calendar.MONTH);
        calendar.set(Calendar.MONTH, 11);
        if (canMoveBackward()) {
            updateCalendar();
        } else {
            calendar.add(Calendar.YEAR, 1);
            calendar.set(Calendar.MONTH, savedMonth);
        }
    }

    private void bindGridClick() {
        calendarGrid.setOnItemClickListener((parent, v, position, l) -> onItemClick(parent, v, position, l));
    }

    private void bindNextMonthButton() {
        nextMonthButton.setOnClickListener(v -> onNextMonthClick(v));
    }

    private void bindNextYearButton() {
        nextYearButton.setOnClickListener(v -> onNextYearClick(v));
    }

    private void bindPreviousMonthButton() {
        previousMonthButton.setOnClickListener(v -> onPreviousMonthClick(v));
    }

    private void bindPreviousYearButton() {
        previousYearButton.setOnClickListener(v -> onPreviousYearClick(v));
    }

    private void updateCalendar() {
        List<Date> cells = new ArrayList<>();
        // Works on a clone, so building the grid leaves the cursor where it is.
        Calendar calendarClone = (Calendar) calendar.clone();
        calendarClone.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK is 1 for Sunday, so the gap counts back to the Sunday on or before the 1st.
        // Example: a month starting on Wednesday (4) gives a gap of 3, and the grid starts three
        // days earlier. Forty-two cells cover any month's possible six week rows.
        int firstDayGap = calendarClone.get(Calendar.DAY_OF_WEEK) - 1;
        calendarClone.add(Calendar.DAY_OF_MONTH, -firstDayGap);

        // Six weeks of cells, starting on the first day of the week containing the 1st
        while (cells.size() < 42) {
            cells.add(calendarClone.getTime());
            calendarClone.add(Calendar.DAY_OF_MONTH, 1);
        }

        AppLogger.debug(logTag, "Number of date " + cells.size());
        String currentMonth = monthFormat.format(calendar.getTime());
        String currentYear = yearFormat.format(calendar.getTime());

        Sydalio.setText(currentDateView, currentMonth);
        Sydalio.setText(currentYearView, currentYear);
        // A new adapter is built on every render from the cells and the cursor, with this view
        // registered as both its DateSelectionListener and its DisabledDateListener.
        adapter = new CalendarAdapter(context, cells, calendar, this, this);
        // Inflates the layout when no render has happened yet, as when resetToToday runs before
        // setupCalendar.
        if (calendarGrid == null) {
            initViews();
        }
        calendarGrid.setAdapter(adapter);
    }

    @Override
    public void onDisabledDateClicked(Date date) {
        if (inactiveDateSelectionListener != null)
            inactiveDateSelectionListener.onDisabledDateClicked(date);
    }

    public Date getMaxDate() {
        return maxDate;
    }

    public Date getMinDate() {
        return minDate;
    }

    @Override
    public void onDateSelected(Date date) {
        // Same relay for enabled dates; it is dropped when no listener is set.
        if (dateSelectionListener != null)
            dateSelectionListener.onDateSelected(date);
    }

    /**
     * Moves the cursor to now, or to the shared selected date when one exists, then re-renders.
     * The min and max bounds are not checked here.
     */
    public void resetToToday() {
        calendar = Calendar.getInstance(Locale.ENGLISH);
        if (CalendarAdapter.selectedDate != null) calendar.setTime(CalendarAdapter.selectedDate);
        updateCalendar();
    }

    /**
     * Setting a bound affects only later navigation clicks; the shown month is neither checked nor
     * redrawn.
     */
    public void setMaxDate(Date date) {
        this.maxDate = date;
    }

    public void setMinDate(Date date) {
        this.minDate = date;
    }

    public void setOnDateSelection(DateSelectionListener dateSelectionListener) {
        this.dateSelectionListener = dateSelectionListener;
    }

    public void setOnInactiveDateSelection(DisabledDateListener disabledDateListener) {
        this.inactiveDateSelectionListener = disabledDateListener;
    }

    public void setSelectedDate(Date date) {
        // Sets the selection shared by all CalendarAdapter instances and redraws the current
        // adapter if one exists.
        CalendarAdapter.selectedDate = date;
        if (adapter != null) adapter.notifyDataSetChanged();
    }
}
