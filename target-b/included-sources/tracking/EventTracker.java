package tracking;

import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse;

import java.util.List;

import navigation.NavTab;

/**
 * The app's navigator: the main screen's bottom tabs, in menu order, the fragments of the
 * secondary screens, and the visit status screen.
 */
public abstract class EventTracker {

    public abstract List<NavTab> getTabs();

    /**
     * Fully qualified class name of the change-password screen's fragment.
     */
    public abstract String getChangePasswordFragment();

    /**
     * Fully qualified class name of the spread-the-word screen's fragment.
     */
    public abstract String getSpreadWordFragmentClass();

    /**
     * Fully qualified class name of the fragment shown after feedback has been sent.
     */
    public abstract String getNextFragmentClass();

    /**
     * Shows the screen for a visit that is not joined by video; the response may be null.
     */
    public abstract void showAppointmentStatus(TeleHealthAppointmentStatusResponse statusResponse);
}
