/*
 * Binds the calendar header row of a multi-type list: a collapsible calendar, a date label, a
 * back-to-today button and a progress bar with the percentage of completed tasks for the selected
 * date. The adapter shares the package-visible fields selectedDate, userSelectedDate and
 * dateSubject, plus the static dateLabel, with DateSelectionListener and
 * InactiveDateSelectionListener, which write them when a date is tapped. Task lists load on an io
 * thread, arrive on the main thread and are registered with DisposableHolder. Other components
 * observe selectionSubject for expand and collapse and dateSubject for date changes. No tasks are
 * loaded while the uatTimeTravelActive preference is set.
 */
package app.schedule.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.R;
import com.thread.TURBO.task_schedule.TaskSchedule;
import com.thread.TURBO.task_schedule.TaskScheduleManager;
import com.thread.widget.calendar.CalendarCustomView;

import app.study3.DisposableHolder;
import app.session.PrefKeys;
import app.session.PreferenceCache;
import app.ui.adapter.MultiTypeAdapter;
import app.ui.item.ItemType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTimeComparator;

import rx.subjects.PublishSubject;

public class CalendarItemAdapter extends ItemType<CalendarItemType, CalendarItemAdapter.CalendarViewHolder> {

    /**
     * Pattern "MMM dd" gives an abbreviated month and a two-digit day in the default locale. The
     * static instance is shared by the adapter, its holders and both listeners.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd");

    /**
     * Emits a SelectionState each time the calendar icon expands or collapses the calendar.
     */
    private PublishSubject<SelectionState> selectionSubject = PublishSubject.create();
    /**
     * Package-visible so that DateSelectionListener can emit the picked date here as well.
     */
    PublishSubject<Date> dateSubject = PublishSubject.create();

    /**
     * Set to true when a date is picked or the calendar is collapsed from the icon, and to false
     * when it is expanded; while true, a rebind keeps the back-to-today button hidden.
     */
    boolean userSelectedDate;

    /**
     * Static and reassigned by every CalendarViewHolder constructor, so all label updates go to
     * the label of the most recently created holder.
     */
    public static TextView dateLabel;
    /**
     * Starts as the moment the adapter was created. It is compared by reference in the load
     * callback, so every reassignment, even to an equal date, counts as a new selection.
     */
    Date selectedDate = Calendar.getInstance().getTime();

    public PublishSubject<SelectionState> getSelectionSubject() {
        return selectionSubject;
    }

    public PublishSubject<Date> getDateSubject() {
        return dateSubject;
    }

    @Override
    public int getItemLayoutId(MultiTypeAdapter adapter) {
        return R.layout.layout_calendar_view;
    }

    /**
     * Starts a progress load for the current selection, resets to today when the item is expanded,
     * then sets the visibility and styling of the bar, the button and the icon from the
     * time-travel preferences and selectedDate. It also installs the click handlers.
     */
    @Override
    public void bindViewHolder(MultiTypeAdapter adapter, CalendarViewHolder holder, int position, CalendarItemType item) {
            TaskScheduleManager manager = new TaskScheduleManager();

            if (!PreferenceCache.get(PrefKeys.uatTimeTravelActive)) {

                // Captures the selection this load was started for, so the callback can tell
                // whether the selection changed while the load was running.
                final Date queriedDate = selectedDate;
                DisposableHolder.addDisposable(
                        manager.getScheduledTasksByDate(holder.progressBar.getContext(), queriedDate)
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(taskSchedules -> {
                                            // The result is applied only if selectedDate is still
                                            // the same object. For an expanded item, the step
                                            // further down replaces selectedDate with a new today
                                            // object, so this first load is always discarded and
                                            // the reload there sets the bar instead.
                                            if (queriedDate == selectedDate) {
                                                onTasksLoaded(holder, item, taskSchedules);
                                            }
                                        },
                                        Throwable::printStackTrace));
            }

        // An expanded item always snaps back to the real current day, even while time-traveling;
        // only the label shows the time-travel date.
        if(item.isExpanded()) {
            Date today = Calendar.getInstance().getTime();
            // Uses the stored time-travel date when traveling and that date is non-null; otherwise
            // it uses the current time.
            String label = (PreferenceCache.get(PrefKeys.isUatTimeTraveling) && PreferenceCache.get(PrefKeys.uatTimeTravelDate) != null) ? dateFormat.format(PreferenceCache.get(PrefKeys.uatTimeTravelDate).getTime()) : dateFormat.format(Calendar.getInstance().getTime());
            Sydalio.setText(dateLabel, label);

            holder.calendarView.setSelectedDate(today);

            // Set before the reload below, so calculateProgress compares against today and
            // computes real progress instead of returning the item's stored value.
            selectedDate = today;

            if (!PreferenceCache.get(PrefKeys.uatTimeTravelActive)) {
                DisposableHolder.addDisposable(
                        manager.getScheduledTasksByDate(holder.progressBar.getContext(),today)
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(taskSchedules -> onTasksReloaded(holder,item,taskSchedules), Throwable::printStackTrace));
            }
        }

        // The whole calendar bar is hidden while time-traveling.
        if (PreferenceCache.get(PrefKeys.isUatTimeTraveling)) {
            holder.calendarBar.setVisibility(View.GONE);
        } else {
            holder.calendarBar.setVisibility(View.VISIBLE);
        }

        // Shows the button only when not time-traveling, when selectedDate falls on another
        // calendar day than now, and when no date was picked by the user. For example, if
        // selectedDate is yesterday and userSelectedDate is false, it is shown; after any user
        // pick it stays hidden on rebind.
        if (PreferenceCache.get(PrefKeys.isUatTimeTraveling)) {
            holder.backToTodayButton.setVisibility(View.GONE);

        } else if(!(DateTimeComparator.getDateOnlyInstance().compare(Calendar.getInstance().getTime(), selectedDate) == 0) && !userSelectedDate) {
            holder.backToTodayButton.setVisibility(View.VISIBLE);

        } else {
            holder.backToTodayButton.setVisibility(View.GONE);
        }

        // A grey bar marks a selected day other than today. The comparison ignores the time of
        // day, so 09:00 and 23:00 on the same day both count as today.
        if(!(DateTimeComparator.getDateOnlyInstance().compare(Calendar.getInstance().getTime(), selectedDate) == 0)) {
            holder.calendarBar.setBackground(holder.calendarIcon.getContext().getDrawable(R.drawable.bg_card_view_grey));
        } else {
            holder.calendarBar.setBackground(holder.calendarIcon.getContext().getDrawable(R.drawable.bg_card_view));
        }

        // The coloured icon marks an open calendar card; it follows the card's current visibility
        // when the row is bound.
        if(holder.calendarCard.getVisibility() == View.VISIBLE) {
            holder.calendarIcon.setImageDrawable(holder.calendarIcon.getContext().getDrawable(R.drawable.ic_calendar_color));
        } else {
            holder.calendarIcon.setImageDrawable(holder.calendarIcon.getContext().getDrawable(R.drawable.ic_calendar));
        }

        // Reinstalled on each bind, replacing the previous listener, so it always refers to the
        // current holder and item.
        holder.backToTodayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date today = Calendar.getInstance().getTime();
                String label = (PreferenceCache.get(PrefKeys.isUatTimeTraveling) && PreferenceCache.get(PrefKeys.uatTimeTravelDate) != null) ? dateFormat.format(PreferenceCache.get(PrefKeys.uatTimeTravelDate).getTime()) : dateFormat.format(Calendar.getInstance().getTime());
                Sydalio.setText(dateLabel, label);

                holder.noActivityText.setVisibility(View.GONE);

                // Observers get the new date before the calendar collapses and the local selection
                // is updated.
                dateSubject.onNext(today);
                holder.calendarCard.setVisibility(View.GONE);
                holder.roundBottomCard.setVisibility(View.GONE);
                holder.calendarView.setSelectedDate(today);
                selectedDate = today;

                if (!PreferenceCache.get(PrefKeys.uatTimeTravelActive)) {
                    DisposableHolder.addDisposable(
                            manager.getScheduledTasksByDate(holder.progressBar.getContext(), today)
                                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                    .subscribe(taskSchedules -> updateProgress(holder, item, taskSchedules), Throwable::printStackTrace));
                }
            }

            // Runs on the main thread. Because selectedDate was just set to today,
            // calculateProgress counts completed tasks instead of returning the stored value.
            private void updateProgress(CalendarViewHolder holder, CalendarItemType item, List<TaskSchedule> taskSchedules) throws Exception {
                int progress = calculateProgress(item.getProgress(), taskSchedules);
                holder.progressBar.setProgress(progress);
            }
        });

        // Each icon click opens or closes the calendar card through onToggleCalendar.
        com.jakewharton.rxbinding.view.RxView.clicks(holder.calendarIcon).subscribe(new rx.functions.Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                onToggleCalendar(holder, manager, item, aVoid);
            }
        });
    }

    /**
     * Toggles on the card's current visibility. Closing emits shown=true, hidden=false and sets
     * userSelectedDate. Opening emits shown=true, hidden=true, resets the calendar to today,
     * clears userSelectedDate and installs new date listeners.
     */
    private void onToggleCalendar(CalendarViewHolder holder, TaskScheduleManager manager, CalendarItemType item, Void aVoid) {
        if (holder.calendarCard.getVisibility() == View.VISIBLE) {
            SelectionState state = new SelectionState();
            state.setShown(true);
            state.setHidden(false);

            selectionSubject.onNext(state);
            holder.calendarCard.setVisibility(View.GONE);
            holder.roundBottomCard.setVisibility(View.GONE);
            holder.noActivityText.setVisibility(View.GONE);
            holder.calendarIcon.setImageDrawable(holder.calendarIcon.getContext().getDrawable(R.drawable.ic_calendar));
            // Keeps a later rebind from showing back-to-today after the user closed the calendar
            // by hand.
            userSelectedDate = true;
        } else {
            holder.calendarIcon.setImageDrawable(holder.calendarIcon.getContext().getDrawable(R.drawable.ic_calendar_color));

            SelectionState state = new SelectionState();
            state.setShown(true);
            state.setHidden(true);

            selectionSubject.onNext(state);
            holder.calendarView.resetToToday();
            holder.calendarCard.setVisibility(View.VISIBLE);
            holder.roundBottomCard.setVisibility(View.VISIBLE);
            holder.noActivityText.setVisibility(View.GONE);
            userSelectedDate = false;

            // New listeners are made on each opening, so they hold the holder, manager and item of
            // the row that was opened.
            holder.calendarView.setOnDateSelection(new DateSelectionListener(this,holder, manager, item));
            holder.calendarView.setOnInactiveDateSelection(new InactiveDateSelectionListener(this,holder, manager, item));
        }
    }

    /**
     * Applies the result of the initial load in bindViewHolder once the selection check has
     * passed.
     */
    private void onTasksLoaded(CalendarViewHolder holder, CalendarItemType item, List<TaskSchedule> taskSchedules) throws Exception {
        int progress = calculateProgress(item.getProgress(), taskSchedules);
        holder.progressBar.setProgress(progress);
    }

    /**
     * Applies the today reload started for expanded items.
     */
    private void onTasksReloaded(CalendarViewHolder holder, CalendarItemType item, List<TaskSchedule> taskSchedules) throws Exception {
        int progress = calculateProgress(item.getProgress(), taskSchedules);
        holder.progressBar.setProgress(progress);
    }

    // Only today's progress is computed from the loaded tasks; other days keep the given value.
    final int calculateProgress(int progress, List<TaskSchedule> taskSchedules) {
        // The comparison is date-only, so any time on today's date counts as today.
        if (!(DateTimeComparator.getDateOnlyInstance().compare(Calendar.getInstance().getTime(), selectedDate) == 0)) return progress;
        // A float counter makes the division below fractional instead of integer.
        float complete = 0;

        for (int i = 0; i < taskSchedules.size(); i++) {
            if (taskSchedules.get(i).completed) {
                complete = complete + 1;
            }
        }

        try {
            // For example, 3 of 4 completed gives 0.75 × 100 = 75. An empty list gives 0f/0 = NaN,
            // and Math.round(NaN) returns 0, so no exception is thrown.
            return Math.round((complete / taskSchedules.size()) * 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public CalendarViewHolder createViewHolder(View itemView) {
        return new CalendarViewHolder(itemView);
    }

    /**
     * Holds the row's views; its constructor also sets the shared static dateLabel and writes the
     * initial label text.
     */
    static class CalendarViewHolder extends RecyclerView.ViewHolder {

        CalendarCustomView calendarView;

        CardView calendarCard;
        CardView roundBottomCard;

        TextView noActivityText;

        ImageView calendarIcon;

        Button backToTodayButton;

        RelativeLayout calendarBar;

        ProgressBar progressBar;

        CalendarViewHolder(View itemView) {
            super(itemView);
            this.backToTodayButton = (Button) itemView.findViewById(R.id.btn_back_to_today);
            // Overwrites the static label each time a holder is created.
            dateLabel = (TextView) itemView.findViewById(R.id.tv_date);
            this.calendarIcon =  (ImageView) itemView.findViewById(R.id.iv_calendar);
            this.calendarCard = (CardView) itemView.findViewById(R.id.ll_calendar);
            this.noActivityText = (TextView) itemView.findViewById(R.id.ll_noactivity);
            this.roundBottomCard = (CardView) itemView.findViewById(R.id.round_bottom);
            this.calendarView = (CalendarCustomView) itemView.findViewById(R.id.calendarView);
            this.calendarBar = (RelativeLayout) itemView.findViewById(R.id.rl_calendar_bar);
            this.progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);

            // Same label rule as in bindViewHolder: the time-travel date when traveling and set,
            // otherwise now.
            String label = (PreferenceCache.get(PrefKeys.isUatTimeTraveling) && PreferenceCache.get(PrefKeys.uatTimeTravelDate) != null) ? dateFormat.format(PreferenceCache.get(PrefKeys.uatTimeTravelDate).getTime()) : dateFormat.format(Calendar.getInstance().getTime());
            Sydalio.setText(dateLabel, label);
        }
    }

    /**
     * Payload for selectionSubject and the go-back subject. Fields are boxed Booleans and stay
     * null until set; every emitter shown sets both fields.
     */
    public static class SelectionState {

        Boolean shown;
        Boolean hidden;


        public Boolean getShown() {
            return shown;
        }

        public Boolean getHidden() {
            return hidden;
        }

        public void setShown(Boolean shown) {
            this.shown = shown;
        }

        public void setHidden(Boolean hidden) {
            this.hidden = hidden;
        }

    }
}
