/*
 * Builds one button per entry from the telehealth slots held by the resource manager. When the
 * step's day position is 0, each button is a day, labelled by the date of its first slot;
 * otherwise each button is a time on the day at that 1-based position. Tapping a button stores its
 * 1-based position and moves forward at once, so no submit bar is used. days() fixes the order of
 * the days both for listing them and for finding the chosen day's times. Back moves to the
 * previous step with a null result.
 */
package com.thread.TURBO.ui.layout.telehealth;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.model.TeleHealthAvailableSlots;
import com.thread.TURBO.utils.Util;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lists the loaded free slots: the days (the visit's window, then the days offered after it), or
 * the times of the chosen day. The one tapped is kept as its 1-based position, under DAY_POSITION
 * or TIME_POSITION.
 */
public class SelectSlotStepLayout extends LinearLayout implements StepLayout {

    private SelectSlotStep step;
    private StepResult result;
    private StepCallbacks callbacks;

    public SelectSlotStepLayout(Context context) {
        super(context);
    }

    /** The days with free slots in the order positions count them: the window's, then the extended ones. */
    public static List<TeleHealthAvailableSlots.AvailiableDates> days(TeleHealthAvailableSlots slots) {
        // Null lists are skipped, so with no days the list comes back empty. For example, 3 window
        // days and 2 extended days give positions 1 to 5, and position 4 is the first extended
        // day.
        List<TeleHealthAvailableSlots.AvailiableDates> days = new ArrayList<>();
        if (slots.availiableDates != null) days.addAll(slots.availiableDates);
        if (slots.extendedDates != null) days.addAll(slots.extendedDates);
        return days;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = (SelectSlotStep) step;
        this.result = result == null ? new StepResult(step) : result;
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_select_slot, this, true);
        LinearLayout list = findViewById(R.id.slot_list);
        List<TeleHealthAvailableSlots.AvailiableDates> days = days(MainApp.appComponents.getResourceManager().getTelehealthSlots());
        // Position 0 means the day is still to be chosen; any positive value is the 1-based day
        // whose times are listed.
        boolean choosingDay = this.step.getDayPosition() == 0;
        Sydalio.setText((TextView) findViewById(R.id.title), Sydalio.getString(getResources(), choosingDay ? R.string.telehealth_select_day : R.string.telehealth_select_time));
        // A non-zero day position must lie between 1 and days.size(), or this lookup throws.
        int count = choosingDay ? days.size() : days.get(this.step.getDayPosition() - 1).slots.size();
        for (int i = 0; i < count; i++) {
            TeleHealthAvailableSlots.AvailiableDates day = days.get(choosingDay ? i : this.step.getDayPosition() - 1);
            Button option = new Button(getContext());
            // Day labels read slot 0, so every listed day needs at least one slot.
            Sydalio.setText(option, choosingDay ? Util.localizationDate(new Date(day.slots.get(0).slotDate), "telehealth_confirm_appointment")
                    : Util.localizationTime(new Date(day.slots.get(i).slotStartTime)));
            // The position is 1-based and captured per iteration for the click lambda, so the
            // third button stores 3.
            int position = i + 1;
            option.setOnClickListener(v -> onChosen(choosingDay ? "DAY_POSITION" : "TIME_POSITION", position));
            list.addView(option);
        }
        // Touches are ignored while another window covers this view.
        setFilterTouchesWhenObscured(true);
    }

    private void onChosen(String key, int position) {
        result.setResultForIdentifier(key, position);
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public boolean isBackEventConsumed() {
        // No result is passed back, so going back saves no choice for this step; returning false
        // leaves the back event to the caller.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
