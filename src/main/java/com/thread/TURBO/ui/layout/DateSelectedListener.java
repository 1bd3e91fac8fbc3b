/*
 * Handles a date picked in the registration date picker dialog. A date before the current moment
 * is stored on the step layout, shown in localized form in its birth-date field, and kept as text
 * whose format depends on the data key. Any other date clears the field and leaves the stored date
 * and text unchanged.
 */
package com.thread.TURBO.ui.layout;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.model.RegistrationModel;
import com.thread.TURBO.utils.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.talberia.backbone.ui.dialog.SingleDateAndTimePickerDialog;

class DateSelectedListener implements SingleDateAndTimePickerDialog.Listener {

    final RegistrationStepLayout stepLayout;
    final Calendar calendar;
    final RegistrationModel.Data data;

    DateSelectedListener(RegistrationStepLayout stepLayout, Calendar calendar, RegistrationModel.Data data) {
        this.stepLayout = stepLayout;
        this.calendar = calendar;
        this.data = data;
    }

    @Override public void onDateSelected(Date date) {

        SimpleDateFormat sdf = null;
        Date currentTime = Calendar.getInstance().getTime();
        // The calendar is set before the check, so it holds the picked date even when that date is
        // rejected.
        calendar.setTime(date);
        boolean monthYear = false;
        if(data.key.equalsIgnoreCase("dobWithMonthYear")){
            monthYear = true;
        }else if(data.key.equalsIgnoreCase("dobWithYear")){
            monthYear = true;
        }

        // A date equal to the current moment is not before it, so it counts as rejected too.
        if (date.before(currentTime)) {

            stepLayout.birthDate = date;
            Sydalio.setText(stepLayout.birthDateEdit, Util.localizationDate(stepLayout.birthDate, "birthdate"));
            // Keys are compared ignoring case. For the same day, "dobWithMonthYear" gives
            // "2001-04", "dobWithYear" gives "2001", and any other key gives "2001-04-15".
            // Locale.US keeps the digits ASCII whatever the device locale.
            if (data.key.equalsIgnoreCase("dobWithMonthYear")) {
                sdf = new SimpleDateFormat("yyyy-MM", Locale.US);
            } else if (data.key.equalsIgnoreCase("dobWithYear")) {
                sdf = new SimpleDateFormat("yyyy", Locale.US);
            } else {
                sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            }

            stepLayout.birthDateText = sdf.format(calendar.getTime());
        } else {
            // Only the visible field is cleared; birthDate and birthDateText keep any earlier
            // accepted value.
            Sydalio.setText(stepLayout.birthDateEdit,"");
        }
    }
}
