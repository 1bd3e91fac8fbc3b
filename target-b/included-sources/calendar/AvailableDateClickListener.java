package calendar;

import android.view.View;

import com.thread.TURBO.R;

import java.util.Date;

/**
 * Handles taps on selectable cells: stores the date as the shared selection, redraws, then
 * notifies the date listener.
 */
class AvailableDateClickListener implements View.OnClickListener {
    final CalendarAdapter adapter;
    final Date date;
    final View cell;

    AvailableDateClickListener(final CalendarAdapter adapter,
                               final Date date,
                               final View cell) {
        this.adapter = adapter;
        this.date = date;
        this.cell = cell;
    }

    @Override
    public void onClick(View v) {
        CalendarAdapter.selectedDate = date;
        adapter.notifyDataSetChanged();
        cell.setBackground(adapter.getContext().getDrawable(R.drawable.ic_selected_date));
        adapter.dateListener.onDateSelected(date);
    }
}
