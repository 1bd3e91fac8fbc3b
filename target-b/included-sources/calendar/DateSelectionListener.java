package calendar;

import java.util.Date;

/**
 * Called when the user taps a calendar cell that can be selected.
 */
public interface DateSelectionListener {
    void onDateSelected(Date date);
}
