/*
 * Lists predefined time slots as strings and shows each one in the device's localized time form.
 * On tap it reports the slot and closes the hosting screen after three seconds. getView reuses
 * rows through a TimeHolder tag, parses the slot with a 12-hour or 24-hour pattern chosen from the
 * device setting, and formats it with Util.localizationTime. Unless the selected date lies on an
 * earlier day, a tap also sets PinCodeActivity.isDisableQuestion before notifying the listener.
 * The context must be an Activity, because the timer casts it in order to finish it.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.schedule.TaskSchedulePresenter;

import applogger.AppLogger;
import applogger.LogTags;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.R;
import com.thread.TURBO.utils.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import org.joda.time.DateTimeComparator;
import org.talberia.backbone.ui.PinCodeActivity;

/**
 * list adapter for choosing one of the predefined timeslots
 */
public class TimeSlotAdapter extends ArrayAdapter<String> implements View.OnClickListener {

    private ArrayList<String> times;
    Context context;
    TimeSelectListener listener;

    private static class TimeHolder {

        TextView timeText;

    }

    /**
     * adapter to cache the list of choices
     *
     * @param times   list of times to choose from
     * @param context context
     * @param listener time select listener
     */
    public TimeSlotAdapter(ArrayList<String> times, Context context, TimeSelectListener listener) {
        super(context, R.layout.item_time_summary, times);
        this.times = times;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup container) {

        // A new holder is created on each call but is replaced by the tagged one when the row is
        // reused.
        TimeHolder holder = new TimeHolder();
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_time_summary, container, false);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (TimeHolder) convertView.getTag();
        }

        SimpleDateFormat simpleDateFormat = null;
        // Slot strings are parsed with the pattern that matches the device's clock setting. With
        // 24-hour time on, 14:30 parses; with it off, a value like 02:30 PM is expected.
        boolean is24HourFormat = DateFormat.is24HourFormat(context);
        if (is24HourFormat) {
            simpleDateFormat = new SimpleDateFormat("HH:mm");
        } else {
            simpleDateFormat = new SimpleDateFormat("hh:mm a");
        }


        try {
            Date date = simpleDateFormat.parse(getItem(position));

            Sydalio.setText(holder.timeText, Util.localizationTime(date));
        } catch (ParseException e) {
            // A string that does not match is only logged, and the row's text is left as it was.
            AppLogger.error(LogTags.TAG, Objects.requireNonNull(e.getLocalizedMessage()));
        }
        holder.timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // signals the listener that the user has made a choice
                if (TaskSchedulePresenter.selectedDate != null
                        && (DateTimeComparator
                        .getDateOnlyInstance()
                        .compare(TaskSchedulePresenter.selectedDate, Calendar.getInstance().getTime())) < 0) {
                    // Reached only when selectedDate falls on an earlier calendar day than today.
                    listener.onTimeSelected(getItem(position));
                } else {
                    // Reached when selectedDate is null or falls on today or a later day, since
                    // the date-only comparator ignores the time of day.
                    PinCodeActivity.isDisableQuestion = true;
                    listener.onTimeSelected(getItem(position));
                }
                // Runs 3000 ms in total with 1000 ms ticks, and onTick does nothing, so only
                // onFinish matters: it ends the Activity three seconds after the tap.
                new CountDownTimer(3000, 1000) {
                    public void onTick(long millisUntilFinished) {

                    }

                    public void onFinish() {
                        Activity pinActivity = (Activity) context;
                        pinActivity.finish();
                    }
                }.start();


            }
        });

        return convertView;
    }

    @Override
    public void onClick(View view) {

    }

    public interface TimeSelectListener {
        void onTimeSelected(String time);
    }
}
