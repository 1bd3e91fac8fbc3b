/*
 * Fills a month grid of day cells from a list of dates. Days outside the month of the given
 * Calendar are hidden, and each cell is painted from the static selectedDate and the current day.
 * A cell gets its click handler only after that day's tasks load on an io thread.
 * updateCellAvailability then picks AvailableDateClickListener or UnavailableDateClickListener,
 * and these call back into dateListener or disabledListener.
 */
package calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.schedule.TaskSchedulePresenter;
import app.session.PrefKeys;
import app.session.PreferenceCache;
import app.study3.DisposableHolder;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.task_schedule.TaskScheduleManager;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import org.joda.time.DateTimeComparator;

public class CalendarAdapter extends ArrayAdapter {
    private List<Date> dates;
    /**
     * Static and public, so it is shared across adapter instances and written by both click
     * listener classes; null means nothing is selected yet.
     */
    public static Date selectedDate;
    private Calendar calendar;
    private LayoutInflater inflater;
    /**
     * Package-private so the click listener classes can call these listeners directly.
     */
    DateSelectionListener dateListener;
    DisabledDateListener disabledListener;
    TaskScheduleManager scheduleManager = new TaskScheduleManager();
    Date minDate = MainApp.appComponents.getResourceManager().getStartOfStartDay().toDate();

    public CalendarAdapter(Context context, List<Date> dates,
                           Calendar currentDate, DateSelectionListener dateSelectionListener,
                           DisabledDateListener disabledListener) {
        super(context, R.layout.single_cell_layout);

        this.dates = dates;
        this.calendar = currentDate;
        this.dateListener = dateSelectionListener;
        this.disabledListener = disabledListener;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Runs on the main thread once the tasks arrive. It is declared to throw Exception so it can
     * be called from the RxJava subscribe lambda.
     */
    private void updateCellAvailability(Calendar dateCal, TextView cellNumber, View cell, Date mDate, List tasks) throws Exception {
        // Keeps only the tasks on this cell's day. Because && binds before ||, a day is greyed
        // when it has neither filtered tasks nor a presenter schedule, or when it falls before the
        // start of the start day whatever its tasks. For example, a day with two tasks that falls
        // one day before that start is still grey and gets the unavailable listener.
        List scheduledTasks = scheduleManager.filterScheduledTasksByDate(tasks, dateCal.getTime());
        // Grey out dates that cannot be selected
        if (scheduledTasks.size() == 0
                && !TaskSchedulePresenter.hasScheduleOnDate(dateCal.getTime())
                || DateTimeComparator.getDateOnlyInstance().compare(dateCal.getTime(), MainApp.appComponents.getResourceManager().getStartOfStartDay().toDate()) < 0) {
            cellNumber.setTextColor(getContext().getResources().getColor(R.color.grey));
            cell.setOnClickListener(new UnavailableDateClickListener(this, mDate, cell));
        } else {
            cell.setOnClickListener(new AvailableDateClickListener(this, mDate, cell));
        }
    }

    @Override
    public int getCount() {
        return dates.size();
    }

    @Override
    public Object getItem(int position) {
        return dates.get(position);
    }

    @Override
    public int getPosition(Object item) {
        return dates.indexOf(item);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Date mDate = dates.get(position);
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(mDate);
        int dayValue = dateCal.get(Calendar.DAY_OF_MONTH);
        int displayMonth = dateCal.get(Calendar.MONTH) + 1;
        int displayYear = dateCal.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        int currentYear = calendar.get(Calendar.YEAR);

        // Reuses a recycled cell when one is passed in; visibility, background and text colour are
        // set on every path below.
        if (view == null) {
            view = inflater.inflate(R.layout.single_cell_layout, parent, false);
        }

        //Hide days outside the displayed month
        if (displayMonth != currentMonth || displayYear != currentYear) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }

        TextView cellNumber = (TextView) view.findViewById(R.id.calendar_date_id);
        Sydalio.setText(cellNumber, String.valueOf(dayValue));
        TextView eventIndicator = (TextView) view.findViewById(R.id.event_id);
        Calendar eventCalendar = Calendar.getInstance();
        // When time travel is active and a date is stored, that date stands in for today when the
        // current day is marked.
        if (PreferenceCache.get(PrefKeys.uatTimeTravelActive)) {
            if (PreferenceCache.get(PrefKeys.uatTimeTravelDate) != null) {
                eventCalendar.setTime(PreferenceCache.get(PrefKeys.uatTimeTravelDate));
            }
        }
        // The branches are checked in order and the first match wins. Today with no selection gets
        // the current-day mark. Today gets the current-selected mark whether another day is
        // selected or today is the selection. The selected day gets the selected mark, and all
        // other cells get no background. For example, with today on the 8th and the 10th selected,
        // the 8th is current-selected and the 10th is selected.
        if (selectedDate == null && DateTimeComparator.getDateOnlyInstance().compare(eventCalendar, mDate) == 0) {
            view.setBackground(getContext().getDrawable(R.drawable.ic_current_date));
            cellNumber.setTextColor(getContext().getResources().getColor(R.color.white));
        } else if (selectedDate != null && DateTimeComparator.getDateOnlyInstance().compare(eventCalendar, mDate) == 0
                && DateTimeComparator.getDateOnlyInstance().compare(selectedDate, mDate) != 0) {
            view.setBackground(getContext().getDrawable(R.drawable.ic_current_selected_date));
            cellNumber.setTextColor(getContext().getResources().getColor(R.color.white));
        } else if (selectedDate != null && DateTimeComparator.getDateOnlyInstance().compare(selectedDate, eventCalendar) == 0
                && DateTimeComparator.getDateOnlyInstance().compare(selectedDate, mDate) == 0) {
            view.setBackground(getContext().getDrawable(R.drawable.ic_current_selected_date));
            cellNumber.setTextColor(getContext().getResources().getColor(R.color.white));
        } else if (selectedDate != null && DateTimeComparator.getDateOnlyInstance().compare(selectedDate, mDate) == 0) {
            view.setBackground(getContext().getDrawable(R.drawable.ic_selected_date));
            cellNumber.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
        } else {
            view.setBackground(null);
            cellNumber.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
        }

        // Effectively final copy of the reassignable view parameter, needed by the lambda.
        View finalView = view;
        // Each call adds a new subscription to DisposableHolder. The click listener and the grey
        // colour are applied only when the task list arrives, and errors are only printed.
        DisposableHolder.addDisposable(scheduleManager.getScheduledTasksByDate(getContext(),
                dateCal.getTime()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(tasks -> updateCellAvailability(dateCal, cellNumber, finalView, mDate, tasks), Throwable::printStackTrace));

        return view;
    }
}
