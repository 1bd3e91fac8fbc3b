package providers;

import android.content.Intent;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse;
import com.thread.TURBO.ui.MainActivity;
import com.thread.TURBO.ui.fragment.dashboard.DashboardFragment;
import com.thread.TURBO.ui.fragment.learn.LearnFragment;
import com.thread.TURBO.ui.fragment.profile.ProfileFragment;
import com.thread.TURBO.ui.fragment.spreadword.SpreadWordFragment;
import com.thread.TURBO.ui.fragment.thankyou.ThankYouFragment;
import com.thread.TURBO.ui.fragment.tasks.TasksFragment;

import java.util.ArrayList;
import java.util.List;

import navigation.NavTab;
import tracking.EventTracker;

/**
 * The main screen's navigator: activities, dashboard, learn and profile tabs, in the bottom menu's
 * order, and the visit status shown on the activities tab.
 */
public class EventTrackerImpl extends EventTracker {

    @Override
    public List<NavTab> getTabs() {
        List<NavTab> tabs = new ArrayList<>();
        tabs.add(new NavTab(TasksFragment.class.getName()));
        tabs.add(new NavTab(DashboardFragment.class.getName()));
        tabs.add(new NavTab(LearnFragment.class.getName()));
        tabs.add(new NavTab(ProfileFragment.class.getName()));
        return tabs;
    }

    /**
     * The change-password screen's fragment, created by name.
     */
    @Override
    public String getChangePasswordFragment() {
        return "com.thread.TURBO.ui.fragment.profile.ChangePasswordFragment";
    }

    @Override
    public String getSpreadWordFragmentClass() {
        return SpreadWordFragment.class.getName();
    }

    /**
     * After feedback has been sent, the thank-you screen follows.
     */
    @Override
    public String getNextFragmentClass() {
        return ThankYouFragment.class.getName();
    }

    /**
     * Keeps the status in the session and brings the main screen, whose activities tab shows it,
     * to the front.
     */
    @Override
    public void showAppointmentStatus(TeleHealthAppointmentStatusResponse statusResponse) {
        MainApp.appComponents.getResourceManager().setAppointmentStatus(statusResponse);
        Intent intent = new Intent(MainApp.appContext, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        MainApp.appContext.startActivity(intent);
    }
}
