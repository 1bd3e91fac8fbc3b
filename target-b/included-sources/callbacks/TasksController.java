package callbacks;

import java.util.Date;

/**
 * The task list's side of the time-travel calendar: a date was picked, or the pick was reset to
 * today.
 */
public interface TasksController {

    void onCalendarDateSelected(Date date, boolean isOpenFirstTime);

    void onCalendarReset(boolean offStudy);
}
