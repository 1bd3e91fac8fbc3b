package calendar;

import java.util.Date;

/**
 * Called when the user taps a greyed-out cell; it still reports the date.
 */
public interface DisabledDateListener {
    void onDisabledDateClicked(Date date);
}
