/*
 * Handles a tap on an active calendar date. It records the date as the adapter's selection,
 * updates the label, emits the date, collapses the calendar and then loads that day's tasks to
 * update the progress bar. It works on the adapter, holder, manager and item captured when the
 * calendar was opened.
 */
package app.schedule.ui;

import android.view.View;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.task_schedule.TaskSchedule;
import com.thread.TURBO.task_schedule.TaskScheduleManager;

import java.util.Date;
import java.util.List;

import app.study3.DisposableHolder;
import app.session.PrefKeys;
import app.session.PreferenceCache;

/**
 * Implements the calendar library's listener for selectable dates.
 */
class DateSelectionListener implements calendar.DateSelectionListener {

    final CalendarItemAdapter outer;
    final CalendarItemAdapter.CalendarViewHolder holder;
    final TaskScheduleManager manager;
    final CalendarItemType item;

    DateSelectionListener(CalendarItemAdapter outer, CalendarItemAdapter.CalendarViewHolder holder, TaskScheduleManager manager, CalendarItemType item) {
        this.manager = manager;
        this.outer = outer;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onDateSelected(Date date) {
        String dateString = CalendarItemAdapter.dateFormat.format(date);
        // Marks the date as user-picked, so the next rebind keeps back-to-today hidden.
        outer.userSelectedDate = true;
        Sydalio.setText(CalendarItemAdapter.dateLabel, dateString);
        outer.dateSubject.onNext(date);
        holder.calendarCard.setVisibility(View.GONE);
        holder.roundBottomCard.setVisibility(View.GONE);
        // The button is hidden here, unlike in InactiveDateSelectionListener, which shows it.
        holder.backToTodayButton.setVisibility(View.GONE);
        holder.noActivityText.setVisibility(View.GONE);
        // Must be set before the load starts: calculateProgress checks this field, so for any day
        // other than today the item's stored progress is shown instead of a computed one.
        outer.selectedDate = date;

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
     * Sets the bar from the shared calculation using the adapter's current selectedDate.
     */
    private void updateProgress(CalendarItemAdapter.CalendarViewHolder holder, CalendarItemType item, List<TaskSchedule> taskSchedules) throws Exception {
        int progress = outer.calculateProgress(item.getProgress(), taskSchedules);
        holder.progressBar.setProgress(progress);
    }
}
