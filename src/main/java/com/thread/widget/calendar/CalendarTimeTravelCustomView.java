/*
 * Shows a month-grid calendar bounded between a lower date and the study end date, rendering cells
 * through StudyCalendarAdapter. The two-argument constructor calls loadMinMaxStudyCount, which
 * reads the end date and waits on the study count request. Success and failure both lead to
 * setupCalendar, which sets the bounds, inflates the layout, renders and wires the buttons.
 * Navigation clicks move the shared calendar cursor, test it against the bounds, and either render
 * or undo the move. Adapter callbacks are forwarded to outside listeners, and the selection sits
 * in a static field of StudyCalendarAdapter.
 */
package com.thread.widget.calendar;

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
import com.thread.TURBO.utils.DateUtils;
import com.thread.TURBO.utils.SingleUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import calendar.DateSelectionListener;
import calendar.DisabledDateListener;
import calendar.StudyCalendarAdapter;

public class CalendarTimeTravelCustomView extends LinearLayout implements DateSelectionListener, DisabledDateListener {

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
     * Header formats, fixed to English in this view.
     */
    private SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM", Locale.ENGLISH),
            yearFormat = new SimpleDateFormat("yyyy", Locale.ENGLISH);
    /**
     * Cursor for the shown month and year; navigation moves it and updateCalendar reads it.
     */
    private Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
    private StudyCalendarAdapter adapter;
    private DateSelectionListener dateSelectionListener;
    private DisabledDateListener inactiveDateSelectionListener;
    /**
     * Navigation bounds, null until setupCalendar runs; a null bound leaves that direction
     * unlimited.
     */
    private Date maxDate;
    private Date minDate;
    /**
     * Today's date as DateUtils gives it at construction, used as the min bound in most setup
     * cases.
     */
    private Date defaultMinDate = DateUtils.getTodayDate();
    private TaskScheduleManager taskScheduleManager;

    /**
     * Inflates calendar_layout as children of this view and caches its widgets, using the context
     * field that only the two-argument constructor sets. The layout discards touches while another
     * visible window covers it.
     */
    private void initViews() {
        View calendarLayoutView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.calendar_layout, this);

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
    private boolean canMoveForward(){
        // Compares Date.getYear and getMonth on both sides (years since 1900, zero-based months).
        // Example: a max in March 2025 with the cursor on May 2025 resets the cursor to March and
        // returns true. Any 2026 cursor returns false.
        boolean canMove = true;
        if(maxDate != null) {
            if (maxDate.getYear() > calendar.getTime().getYear())
                canMove = true;
            else if (maxDate.getYear() == calendar.getTime().getYear()) {
                if (maxDate.getMonth() >= calendar.getTime().getMonth())
                    canMove = true;
                else if (maxDate.getMonth() < calendar.getTime().getMonth()) {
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
    private boolean canMoveBackward(){
        // Mirror of canMoveForward. Example: a min in March 2025 with the cursor on January 2025
        // moves the cursor to March and returns true. A December 2024 cursor returns false.
        boolean canMove = true;
        if(minDate != null) {
            if (minDate.getYear() < calendar.getTime().getYear())
                canMove = true;
            else if (minDate.getYear() == calendar.getTime().getYear()) {

                if (minDate.getMonth() <= calendar.getTime().getMonth())
                    canMove = true;
                else if (minDate.getMonth() > calendar.getTime().getMonth()){
                    calendar.set(Calendar.MONTH, minDate.getMonth());
                    canMove = true;
                }
                else
                    canMove = false;
            } else
                canMove = false;
        }
        return canMove;
    }



    public CalendarTimeTravelCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadMinMaxStudyCount();
    }

    /**
     * This constructor and the three-argument one only call the superclass: context stays null and
     * no range is loaded.
     */
    public CalendarTimeTravelCustomView(Context context) {
        super(context);
    }

    public CalendarTimeTravelCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private static void onItemClick(AdapterView parent, View v, int position, long l){
        // No action on grid item click
    }

    /**
     * Example: on December 2025 with a max in December 2025, the step to January 2026 fails the
     * year check, so the cursor goes back to December.
     */
    private void onNextMonthClick(View v){
        calendar.add(Calendar.MONTH, 1);
        if(canMoveForward()){
            updateCalendar();
        }
        else {
            calendar.add(Calendar.MONTH, -1);
        }
    }

    /**
     * Jumps to January of the next year. Example: on June 2025 with a max in March 2026, January
     * 2026 is shown. With a max in December 2025, the year and June are restored.
     */
    private void onNextYearClick(View v){
        calendar.add(Calendar.YEAR, 1);
        int savedMonth = calendar.get(Calendar.MONTH);
        calendar.set(Calendar.MONTH, 0);
        if(canMoveForward()){
            updateCalendar();
        }else{
            calendar.add(Calendar.YEAR, -1);
            calendar.set(Calendar.MONTH, savedMonth);
        }
    }

    /**
     * Example: on March 2025 with a min in March 2025, the step to February is clamped back to
     * March, and March is rendered again.
     */
    private void onPreviousMonthClick(View v){
        calendar.add(Calendar.MONTH, -1);
        if(canMoveBackward()){
            updateCalendar();
        }
        else{
            calendar.add(Calendar.MONTH, 1);
        }
    }

    /**
     * Jumps to December of the previous year, possibly clamped to the min month. Example: on June
     * 2025 with a min in March 2024, December 2024 is shown. With a min in March 2025, June 2025
     * is restored.
     */
    private void onPreviousYearClick(View v){
        calendar.add(Calendar.YEAR, -1);
        int savedMonth = calendar.get(Calendar.MONTH);
        calendar.set(Calendar.MONTH, 11);
        if(canMoveBackward()){
            updateCalendar();
        }else{
            calendar.add(Calendar.YEAR, 1);
            calendar.set(Calendar.MONTH, savedMonth);
        }
    }

    private void bindGridClick() {
        calendarGrid.setOnItemClickListener((parent, v, position, l) ->
                onItemClick(parent,v,position,l));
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
        // Any exception while rendering is printed and swallowed. Because setAdapter comes last, a
        // failure before it leaves the grid on its previous adapter.
        try {
            List<Date> cells = new ArrayList<>();
            Calendar calendarClone = (Calendar) calendar.clone();
            calendarClone.set(Calendar.DAY_OF_MONTH, 1);
            // DAY_OF_WEEK is 1 for Sunday, so the gap reaches back to the Sunday on or before the
            // 1st. Example: a month starting on Wednesday (4) gives a gap of 3.
            int firstDayGap = calendarClone.get(Calendar.DAY_OF_WEEK) - 1;
            calendarClone.add(Calendar.DAY_OF_MONTH, -firstDayGap);

            // Reset time to 0:00:00.000
            calendarClone.set(Calendar.HOUR_OF_DAY, 0);
            calendarClone.set(Calendar.MINUTE, 0);
            calendarClone.set(Calendar.SECOND, 0);
            calendarClone.set(Calendar.MILLISECOND, 0);

            // Six weeks of cells, starting on the first day of the week containing the 1st
            while (cells.size() < 42) {
                // Each cell holds midnight of its day, unlike the cursor, which keeps its time of
                // day.
                cells.add(calendarClone.getTime());
                calendarClone.add(Calendar.DAY_OF_MONTH, 1);
            }
            String currentMonth = monthFormat.format(calendar.getTime());
            String currentYear = yearFormat.format(calendar.getTime());

            Sydalio.setText(currentDateView, currentMonth);
            Sydalio.setText(currentYearView, currentYear);
            // A fresh adapter is built each render, with this view registered as both its
            // selection listener and its disabled-date listener.
            adapter = new StudyCalendarAdapter(context, cells, calendar, this, this);
            calendarGrid.setAdapter(adapter);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onDisabledDateClicked(Date date) {
        if(inactiveDateSelectionListener != null)
            inactiveDateSelectionListener.onDisabledDateClicked(date);
    }

    public Date getMaxDate() {
        return maxDate;
    }

    public Date getMinDate() {
        return minDate;
    }

    /**
     * The study end date is read as epoch milliseconds and passed through
     * DateUtils.getDateWithoutTime before it becomes the max bound. The count value itself goes
     * unused: onStudyCountLoaded and onStudyCountError both call setupCalendar, so the request
     * only delays setup until it finishes either way. The subscription is registered with
     * DisposableHolder.
     */
    public void loadMinMaxStudyCount() {
        taskScheduleManager = new TaskScheduleManager();
        Calendar calendarInstance = Calendar.getInstance();
        calendarInstance.setTime(DateUtils.getDateWithoutTime(new Date(MainApp.appComponents.getResourceManager()
                .getStudy().getStudyEndDate())));

        DisposableHolder.addDisposable(taskScheduleManager.getMinMaxStudyCount(context, true)
                .compose(SingleUtils.applyDefault())
                .subscribe(studyCount -> onStudyCountLoaded(calendarInstance, studyCount),
                        throwable -> onStudyCountError(calendarInstance, throwable)));
    }

    private void onStudyCountLoaded(Calendar calendarInstance, Integer studyCount) {
        setupCalendar(calendarInstance);
    }

    private void onStudyCountError(Calendar calendarInstance, Throwable throwable) {
        setupCalendar(calendarInstance);
    }

    /**
     * Clears the shared selection first. The min bound is the study end day only when
     * manualStudyStart is set and participantTriggerDay0Activated is not; otherwise it is
     * defaultMinDate.
     */
    private void setupCalendar(Calendar calendarInstance) {
        StudyCalendarAdapter.selectedDate = null;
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
        // The widgets must exist before updateCalendar and the bind calls, because all of them use
        // the cached views.
        initViews();
        updateCalendar();
        bindPreviousMonthButton();
        bindNextMonthButton();
        bindPreviousYearButton();
        bindNextYearButton();
        bindGridClick();

    }

    @Override
    public void onDateSelected(Date date) {
        // Relays the adapter's callback outward; with no listener set, the tap is dropped.
        if(dateSelectionListener != null)
            dateSelectionListener.onDateSelected(date);
    }

    /**
     * Setting a bound affects only later navigation clicks; the shown month is not redrawn.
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

    /**
     * Call only after setupCalendar has rendered once: adapter is null until then. Sets the
     * selection shared by all StudyCalendarAdapter instances.
     */
    public void setSelectedDate(Date date) {
        StudyCalendarAdapter.selectedDate = date;
        adapter.notifyDataSetChanged();
    }

    /**
     * With time travel enabled, the cursor stays on the current month even when a date is
     * selected; otherwise it jumps to the selected date's month. The bounds are not checked in
     * either case.
     */
    public void resetToToday(boolean isTimeTravelEnable) {
        calendar = Calendar.getInstance(Locale.ENGLISH);
        if(StudyCalendarAdapter.selectedDate != null && !isTimeTravelEnable)
            calendar.setTime(StudyCalendarAdapter.selectedDate);
        updateCalendar();
    }
}
