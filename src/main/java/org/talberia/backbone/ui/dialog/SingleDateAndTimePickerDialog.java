/*
 * Builds a date and time picker dialog in code. The Builder collects display flags, colours and
 * two listeners. display() then stacks the picker above an OK button in a vertical layout, inside
 * either a bottom sheet or a plain dialog. The display listener runs on the new picker before the
 * dialog is shown, so it can set limits and a default date. OK closes the dialog and then passes
 * the picker's current date to the listener. Each display() call makes a new picker and a new
 * dialog.
 */
package org.talberia.backbone.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sydalio.android.Sydalio;
import com.thread.threadexternallibraries.SingleDateAndTimePicker;

import java.util.Date;

import org.talberia.backbone.R;

/**
 * A dialog (or bottom sheet) with a date and time picker and an OK button, set up through its
 * Builder; OK hands the picked date to the listener.
 */
public class SingleDateAndTimePickerDialog
{
    /**
     * Told the date picked.
     */
    public interface Listener
    {
        void onDateSelected(Date date);
    }

    /**
     * Told when the picker is shown, to set its limits and default.
     */
    public interface DisplayListener
    {
        void onDisplayed(SingleDateAndTimePicker picker);
    }

    /**
     * Sets the dialog up and shows it.
     */
    public static class Builder
    {
        private final Context context;

        /**
         * Colours left unset stay null, and display() then leaves the button and background with
         * their default look. The display flags default to true, so the full picker shows unless a
         * flag is turned off.
         */
        private boolean         bottomSheet;
        private boolean         curved;
        private Integer         titleTextColor;
        private Integer         backgroundColor;
        private Integer         mainColor;
        private boolean         displayHours       = true;
        private boolean         displayMinutes     = true;
        private boolean         displayDays        = true;
        private boolean         displayMonth       = true;
        private boolean         displayYears       = true;
        private boolean         displayDaysOfMonth = true;
        private DisplayListener displayListener;
        private Listener        listener;

        public Builder(Context context)
        {
            this.context = context;
        }

        /**
         * Shows it as a sheet rising from the bottom.
         */
        public Builder bottomSheet()
        {
            this.bottomSheet = true;
            return this;
        }

        public Builder curved()
        {
            this.curved = true;
            return this;
        }

        public Builder titleTextColor(int color)
        {
            this.titleTextColor = color;
            return this;
        }

        public Builder backgroundColor(int color)
        {
            this.backgroundColor = color;
            return this;
        }

        public Builder mainColor(int color)
        {
            this.mainColor = color;
            return this;
        }

        public Builder displayHours(boolean display)
        {
            this.displayHours = display;
            return this;
        }

        public Builder displayMinutes(boolean display)
        {
            this.displayMinutes = display;
            return this;
        }

        /**
         * Whether weekdays are shown with the dates.
         */
        public Builder displayDays(boolean display)
        {
            this.displayDays = display;
            return this;
        }

        public Builder displayMonth(boolean display)
        {
            this.displayMonth = display;
            return this;
        }

        public Builder displayYears(boolean display)
        {
            this.displayYears = display;
            return this;
        }

        public Builder displayDaysOfMonth(boolean display)
        {
            this.displayDaysOfMonth = display;
            return this;
        }

        public Builder displayListener(DisplayListener displayListener)
        {
            this.displayListener = displayListener;
            return this;
        }

        public Builder listener(Listener listener)
        {
            this.listener = listener;
            return this;
        }

        /**
         * Builds the dialog and shows it.
         */
        public void display()
        {
            // Each display flag maps one to one onto the picker's setter. For example,
            // DateQuestionBody's time-of-day style turns off days, days of month, months and
            // years, and keeps hours and minutes.
            SingleDateAndTimePicker picker = new SingleDateAndTimePicker(context);
            picker.setDisplayHours(displayHours);
            picker.setDisplayMinutes(displayMinutes);
            picker.setDisplayDays(displayDays);
            picker.setDisplayMonths(displayMonth);
            picker.setDisplayYears(displayYears);
            picker.setDisplayDaysOfMonth(displayDaysOfMonth);

            Button okButton = new Button(context);
            Sydalio.setText(okButton, Sydalio.getString(context, R.string.rsb_ok));
            // mainColor tints only the OK button's text; the picker itself is not coloured here.
            if (mainColor != null)
            {
                okButton.setTextColor(mainColor);
            }

            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            if (backgroundColor != null)
            {
                content.setBackgroundColor(backgroundColor);
            }
            // Both children fill the width and take their own height, so the OK button sits
            // directly below the picker.
            content.addView(picker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            content.addView(okButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // BottomSheetDialog is used only when bottomSheet() was called. Both kinds are
            // Dialogs, so the code after this line works the same either way.
            Dialog dialog = bottomSheet ? new BottomSheetDialog(context) : new AppCompatDialog(context);
            dialog.setContentView(content);
            // The dialog is dismissed before the listener is called. The date is read from the
            // picker at press time, after the user's scrolling. In this code, only the OK button
            // calls the listener.
            okButton.setOnClickListener(v -> {
                dialog.dismiss();
                if (listener != null)
                {
                    listener.onDateSelected(picker.getDate());
                }
            });
            // This runs before show(), so changes such as setDefaultDate are in place when the
            // picker first appears.
            if (displayListener != null)
            {
                displayListener.onDisplayed(picker);
            }
            dialog.show();
        }
    }
}
