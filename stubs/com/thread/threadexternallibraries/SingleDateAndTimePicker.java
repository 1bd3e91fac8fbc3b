// Stand-in for SingleDateAndTimePicker in the maker's own UI library
// (com.thread.threadexternallibraries, not published), written from the app's calls: a row of
// wheels for day of month, month, year, hour and minute, each shown or hidden, picking a date no
// later than the maximum date.
package com.thread.threadexternallibraries;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

/** Stand-in: date and time wheels with a default date and a maximum date. */
public class SingleDateAndTimePicker extends LinearLayout {
    private static final int FIRST_YEAR = 1900;

    private final NumberPicker dayOfMonthWheel;
    private final NumberPicker monthWheel;
    private final NumberPicker yearWheel;
    private final NumberPicker hourWheel;
    private final NumberPicker minuteWheel;
    private final Calendar selected = Calendar.getInstance();
    private Date maxDate;

    public SingleDateAndTimePicker(Context context) {
        this(context, null);
    }

    public SingleDateAndTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        dayOfMonthWheel = addWheel();
        monthWheel = addWheel();
        monthWheel.setMinValue(0);
        monthWheel.setMaxValue(11);
        monthWheel.setDisplayedValues(new DateFormatSymbols().getShortMonths());
        yearWheel = addWheel();
        hourWheel = addWheel();
        hourWheel.setMinValue(0);
        hourWheel.setMaxValue(23);
        minuteWheel = addWheel();
        minuteWheel.setMinValue(0);
        minuteWheel.setMaxValue(59);
        showSelected();
    }

    private NumberPicker addWheel() {
        NumberPicker wheel = new NumberPicker(getContext());
        wheel.setOnValueChangedListener((picker, oldValue, newValue) -> readWheels());
        addView(wheel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return wheel;
    }

    /** The stand-in has no weekday wheel: the day of month, month and year wheels show the date. */
    public void setDisplayDays(boolean display) {
    }

    public void setDisplayDaysOfMonth(boolean display) {
        dayOfMonthWheel.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    public void setDisplayMonths(boolean display) {
        monthWheel.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    public void setDisplayYears(boolean display) {
        yearWheel.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    public void setDisplayHours(boolean display) {
        hourWheel.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    public void setDisplayMinutes(boolean display) {
        minuteWheel.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    /** The latest date that can be picked; a later selection is brought back to it. */
    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
        clampAndShow();
    }

    /** The date the wheels show at first. */
    public void setDefaultDate(Date date) {
        selected.setTime(date);
        clampAndShow();
    }

    /** The picked date; wheels that are hidden keep the default date's values. */
    public Date getDate() {
        return selected.getTime();
    }

    private void readWheels() {
        selected.set(Calendar.DAY_OF_MONTH, 1);
        selected.set(Calendar.YEAR, yearWheel.getValue());
        selected.set(Calendar.MONTH, monthWheel.getValue());
        selected.set(Calendar.DAY_OF_MONTH, Math.min(dayOfMonthWheel.getValue(),
                selected.getActualMaximum(Calendar.DAY_OF_MONTH)));
        selected.set(Calendar.HOUR_OF_DAY, hourWheel.getValue());
        selected.set(Calendar.MINUTE, minuteWheel.getValue());
        clampAndShow();
    }

    private void clampAndShow() {
        if (maxDate != null && selected.getTime().after(maxDate)) {
            selected.setTime(maxDate);
        }
        showSelected();
    }

    private void showSelected() {
        Calendar last = Calendar.getInstance();
        if (maxDate != null) {
            last.setTime(maxDate);
        } else {
            last.add(Calendar.YEAR, 100);
        }
        yearWheel.setMinValue(Math.min(FIRST_YEAR, selected.get(Calendar.YEAR)));
        yearWheel.setMaxValue(Math.max(last.get(Calendar.YEAR), selected.get(Calendar.YEAR)));
        yearWheel.setValue(selected.get(Calendar.YEAR));
        monthWheel.setValue(selected.get(Calendar.MONTH));
        dayOfMonthWheel.setMinValue(1);
        dayOfMonthWheel.setMaxValue(selected.getActualMaximum(Calendar.DAY_OF_MONTH));
        dayOfMonthWheel.setValue(selected.get(Calendar.DAY_OF_MONTH));
        hourWheel.setValue(selected.get(Calendar.HOUR_OF_DAY));
        minuteWheel.setValue(selected.get(Calendar.MINUTE));
    }
}
