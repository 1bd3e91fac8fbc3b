package calendar;

import android.view.View;

import com.thread.TURBO.R;

import java.util.Date;

/**
 * Handles taps on greyed-out cells; the date is still selected, then reported to the disabled-date
 * listener.
 */
class UnavailableDateClickListener implements View.OnClickListener {
    final CalendarAdapter adapter;
    final Date date;
    final View cell;

    UnavailableDateClickListener(final CalendarAdapter adapter,
                                 final Date date,
                                 final View cell) {
        this.adapter = adapter;
        this.date = date;
        this.cell = cell;
    }

    @Override
    public void onClick(View v) {
        // Static, so the selection is shared by all CalendarAdapter instances.
        CalendarAdapter.selectedDate = date;
        adapter.notifyDataSetChanged();
        cell.setBackground(adapter.getContext().getDrawable(R.drawable.ic_selected_date));
        adapter.disabledListener.onDisabledDateClicked(date);
    }
}
