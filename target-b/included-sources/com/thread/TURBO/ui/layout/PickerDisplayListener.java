package com.thread.TURBO.ui.layout;

import com.thread.threadexternallibraries.SingleDateAndTimePicker;

import java.util.Calendar;
import java.util.Date;

import org.talberia.backbone.ui.dialog.SingleDateAndTimePickerDialog;

/**
 * Runs each time the picker is shown. It caps selection at the current time.
 */
class PickerDisplayListener implements SingleDateAndTimePickerDialog.DisplayListener {

    final RegistrationStepLayout stepLayout;
    final Calendar calendar;


    PickerDisplayListener(RegistrationStepLayout stepLayout, Calendar calendar) {
        this.stepLayout = stepLayout;
        this.calendar = calendar;
    }

    @Override public void onDisplayed(SingleDateAndTimePicker p) {
        Date currentTime = Calendar.getInstance().getTime();

        p.setMaxDate(currentTime);

        // A future date left in the calendar by a rejected selection is not offered as the
        // default.
        if(calendar.getTime().before(currentTime)){
            p.setDefaultDate(calendar.getTime());
        }

    }
}
