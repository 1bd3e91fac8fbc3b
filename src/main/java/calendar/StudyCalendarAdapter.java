/*
 * Fills a month grid of day cells like CalendarAdapter, but decides selectability synchronously:
 * days before minDate or after the study end date are greyed. Every cell's click writes the static
 * selectedDate, calls notifyDataSetChanged, marks the cell and passes the day at local midnight to
 * disabledListener or dateListener. The constructor sets or clears selectedDate from the
 * time-travel settings in PreferenceCache. getView paints each cell from selectedDate and the real
 * current day.
 */
package calendar;

import applogger.AppLogger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.task_schedule.TaskScheduleManager;
import com.thread.TURBO.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTimeComparator;

import app.session.PrefKeys;
import app.session.PreferenceCache;

public class StudyCalendarAdapter extends ArrayAdapter {
    /**
     * Returned by getLogTag and used only by the error log in the out-of-range click handler.
     */
    private static final String logTag = "p";
    private List<Date> dates;
    /**
     * Static, so a new adapter's constructor overwrites the selection left by an earlier one.
     */
    public static Date selectedDate;
    private Calendar calendar;
    private LayoutInflater inflater;
    private DateSelectionListener dateListener;
    private DisabledDateListener disabledListener;
    TaskScheduleManager scheduleManager = new TaskScheduleManager();
    /**
     * Taken once when the adapter is built; getView compares every day against it.
     */
    Date minDate = DateUtils.getTodayDate();

    public StudyCalendarAdapter(Context context, List<Date> dates,
                                Calendar currentDate, DateSelectionListener dateListener,
                                DisabledDateListener disabledListener) {
        super(context, R.layout.single_cell_layout);

        this.dates = dates;
        calendar = currentDate;
        // The else pairs with the outer if. When time traveling is on but no date is stored,
        // neither branch assigns, so selectedDate keeps its earlier value.
        if (PreferenceCache.get(PrefKeys.isUatTimeTraveling)) {
            if (PreferenceCache.get(PrefKeys.uatTimeTravelDate) != null) {
                selectedDate = PreferenceCache.get(PrefKeys.uatTimeTravelDate);
            }
        } else selectedDate = null;

        this.dateListener = dateListener;
        this.disabledListener = disabledListener;
        inflater = LayoutInflater.from(context);
    }

    static String getLogTag() {
        return logTag;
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
        final Date mDate = dates.get(position);
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(mDate);
        int dayValue = dateCal.get(Calendar.DAY_OF_MONTH);
        int displayMonth = dateCal.get(Calendar.MONTH) + 1;
        int displayYear = dateCal.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        int currentYear = calendar.get(Calendar.YEAR);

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
        // Unlike CalendarAdapter, this always uses the device's real current time, with no
        // time-travel override.
        Calendar eventCalendar = Calendar.getInstance();
        // Same ordered branches as CalendarAdapter: current-day mark, current-selected mark when
        // today is or coexists with a selection, selected mark, or no background.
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

        View finalView = view;

        // The study end is truncated by DateUtils.getDateWithoutTime. Because before and after are
        // strict, a day equal to either bound stays selectable.
        Date studyEndDate = DateUtils.getDateWithoutTime(new Date(MainApp.appComponents.getResourceManager().getStudy().getStudyEndDate()));

        // Only dates from today up to the study end date are selectable
        if (mDate.before(minDate) || mDate.after(studyEndDate)) {
            // Grey marks the day as out of range, but it can still be tapped; the tap goes to
            // disabledListener instead of dateListener.
            cellNumber.setTextColor(getContext().getResources().getColor(R.color.grey));
            finalView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedDate = mDate;
                    StudyCalendarAdapter.this.notifyDataSetChanged();
                    // Marks the tapped cell at once with the plain selected drawable, while
                    // getView repaints the rest of the grid from selectedDate.
                    finalView.setBackground(getContext().getDrawable(R.drawable.ic_selected_date));

                    Calendar selectedDateCalendar = Calendar.getInstance();
                    selectedDateCalendar.setTime(mDate);
                    // Zeroing hour, minute, second and millisecond in the default time zone hands
                    // the listener the start of that day; for example, 14:35:12.400 on the 3rd
                    // becomes 00:00:00.000 on the 3rd.
                    selectedDateCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    selectedDateCalendar.set(Calendar.MINUTE, 0);
                    selectedDateCalendar.set(Calendar.SECOND, 0);
                    selectedDateCalendar.set(Calendar.MILLISECOND, 0);
                    disabledListener.onDisabledDateClicked(selectedDateCalendar.getTime());
                    // Logged at error level under the tag from getLogTag.
                    AppLogger.error(getLogTag(), "onClick 1: " + selectedDate);
                }
            });
        } else {
            // In-range days take the same steps but mark the cell with the current-selected
            // drawable and report to dateListener.
            finalView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedDate = mDate;
                    StudyCalendarAdapter.this.notifyDataSetChanged();
                    finalView.setBackground(getContext().getDrawable(R.drawable.ic_current_selected_date));
                    Calendar selectedDateCalendar = Calendar.getInstance();
                    selectedDateCalendar.setTime(mDate);
                    selectedDateCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    selectedDateCalendar.set(Calendar.MINUTE, 0);
                    selectedDateCalendar.set(Calendar.SECOND, 0);
                    selectedDateCalendar.set(Calendar.MILLISECOND, 0);
                    dateListener.onDateSelected(selectedDateCalendar.getTime());
                }

            });
        }
        return view;
    }
}
