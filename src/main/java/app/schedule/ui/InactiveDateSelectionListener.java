/*
 * Handles a tap on a disabled calendar date. It records the date as the adapter's selection,
 * colours the bar by whether the date is today, sets the label, shows the no-activity text and,
 * when not time-traveling, the back-to-today button, then collapses the calendar and loads that
 * day's tasks for the progress bar. Unlike DateSelectionListener, it emits nothing on dateSubject.
 */
package app.schedule.ui;

import android.view.View;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.R;
import com.thread.TURBO.task_schedule.TaskSchedule;
import com.thread.TURBO.task_schedule.TaskScheduleManager;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import calendar.DisabledDateListener;

import app.study3.DisposableHolder;
import app.session.PrefKeys;
import app.session.PreferenceCache;

import org.joda.time.DateTimeComparator;

/**
 * Implements the calendar library's callback for disabled dates.
 */
class InactiveDateSelectionListener implements DisabledDateListener {

    final CalendarItemAdapter outer;
    final CalendarItemAdapter.CalendarViewHolder holder;
    final TaskScheduleManager manager;
    final CalendarItemType item;

    InactiveDateSelectionListener(CalendarItemAdapter outer, CalendarItemAdapter.CalendarViewHolder holder, TaskScheduleManager manager, CalendarItemType item) {
        this.outer = outer;
        this.holder = holder;
        this.manager = manager;
        this.item = item;
    }

    @Override
    public void onDisabledDateClicked(Date date) {
        // Set first, so the progress calculation below compares against the tapped date.
        outer.selectedDate = date;

        // Date-only comparison: a disabled date that is still today keeps the normal background.
        // Both branches set the plain icon because the calendar card is closed below.
        if(!(DateTimeComparator.getDateOnlyInstance().compare(Calendar.getInstance().getTime(), date) == 0)) {
            holder.calendarBar.setBackground(holder.calendarIcon.getContext().getDrawable(R.drawable.bg_card_view_grey));
            holder.calendarIcon.setImageDrawable(holder.calendarIcon.getContext().getDrawable(R.drawable.ic_calendar));
        } else {
            holder.calendarBar.setBackground(holder.calendarIcon.getContext().getDrawable(R.drawable.bg_card_view));
            holder.calendarIcon.setImageDrawable(holder.calendarIcon.getContext().getDrawable(R.drawable.ic_calendar));
        }

        String dateString = CalendarItemAdapter.dateFormat.format(date);
        outer.userSelectedDate = true;
        Sydalio.setText(CalendarItemAdapter.dateLabel, dateString);

        // The button is shown here even though userSelectedDate was just set to true. A later
        // bindViewHolder hides it again, because it requires userSelectedDate to be false.
        if(PreferenceCache.get(PrefKeys.isUatTimeTraveling)) {
            holder.backToTodayButton.setVisibility(View.GONE);
        } else {
            holder.backToTodayButton.setVisibility(View.VISIBLE);
        }
        // The no-activity message appears only on this path; the other paths hide it.
        holder.noActivityText.setVisibility(View.VISIBLE);
        holder.calendarCard.setVisibility(View.GONE);
        holder.roundBottomCard.setVisibility(View.GONE);

        if (!PreferenceCache.get(PrefKeys.uatTimeTravelActive)) {
            DisposableHolder.addDisposable(
                    manager.getScheduledTasksByDate(holder.progressBar.getContext(),date)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(taskSchedules -> updateProgress(holder,item,taskSchedules), Throwable::printStackTrace
                ));
        }
    }

    /**
     * For a date other than today, calculateProgress returns the item's stored progress unchanged.
     */
    private void updateProgress(CalendarItemAdapter.CalendarViewHolder holder, CalendarItemType item, List<TaskSchedule> taskSchedules) throws Exception {
        int progress = outer.calculateProgress(item.getProgress(), taskSchedules);
        holder.progressBar.setProgress(progress);
    }
}
