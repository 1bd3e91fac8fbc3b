package com.thread.TURBO.ui;

import applogger.AppLogger;
import applogger.LogTags;

import app.account.AccountSessionManager;
import app.ui.adapter.NotificationAdapter;
import app.api.ApiClient;
import app.services.CountryChecker;
import app.services.CountryPrefsWriter;
import app.services.LanguageManager;
import app.services.NetworkObserver;
import services.PushRegistrar;
import app.services.WebSocketManager;
import app.session.CacheKey;
import app.session.PrefKeys;
import app.session.PreferenceCache;
import app.study3.DisposableHolder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sydalio.android.Sydalio;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.accounts.model.Account;
import com.thread.TURBO.dashboard.DashboardOverlayConsumer;
import com.thread.TURBO.datasync.job.ScheduleNotificationJob;
import com.thread.TURBO.model.ClearNotificationDataModel;
import com.thread.TURBO.model.NotificationPostDataModel;
import com.thread.TURBO.model.NotificationResponseList;
import com.thread.TURBO.model.PemData;
import com.thread.TURBO.model.Profile;
import com.thread.TURBO.model.TaskScheduleAndNotifications;
import com.thread.TURBO.notification.NormalNotificationScheduler;
import com.thread.TURBO.notification.TaskNotificationScheduler;
import com.thread.TURBO.onboarding.OnboardingActivity;
import com.thread.TURBO.task_schedule.TaskSchedule;
import com.thread.TURBO.task_schedule.TaskScheduleManager;
import com.thread.TURBO.ui.fragment.tasks.TasksFragment;
import com.thread.TURBO.utils.DateUtils;
import com.thread.TURBO.utils.Util;
import com.thread.TURBO.utils.tooltip.Tooltip;
import com.thread.widget.calendar.CalendarTimeTravelCustomView;

import calendar.DateSelectionListener;
import calendar.DisabledDateListener;

import dashboard.DashboardActivityHelper;

import display.DisplayUtils;

import navigation.NavTab;

import kvstore.KeyValueStore;

import app.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import io.reactivex.schedulers.Schedulers;

import account.AccountSwitcher;

import app.callbacks.ResultCallback;
import callbacks.SyncListener;
import callbacks.TasksController;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.talberia.backbone.ResourcePathManager;
import org.talberia.backbone.ui.PinCodeActivity;
import org.talberia.backbone.utils.ObservableUtils;
import org.talberia.backbone.utils.ViewUtils;

import pagination.PaginationScrollListener;

import retrofit2.Response;

import app.cache.CacheManager;

import events.DataSyncEvent;
import oc.TaskHost;
import events.SessionTimeoutEvent;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Besides being the screen, the activity is the callback target for sign-out progress from
 * AccountSessionManager, for every click listener set in setupViews, for sync completion through
 * SyncListener, and for the task list's refresh requests through TaskHost.
 */
public class MainActivity extends BaseActivity implements AccountSessionManager.SignOutListener, View.OnClickListener, SyncListener, TaskHost {
    /***
     * Marks the resources for refresh when an on-demand task becomes available.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only flags the pending sync and passes the on-demand status on; no UI of this
            // activity changes here.
            MainApp.appComponents.getResourceManager().setPendingSync(true);
            TasksFragment.handleOnDemandStatus(true);
        }
    };
    public boolean displayed = false;
    /**
     * Static, so the value is shared by every instance and survives recreation of the activity
     * within the same process; enableNotificationMode is the only place in this class that sets
     * it, and only to true.
     */
    public static boolean notificationActive = false;
    public BottomNavigationView bottomNavigation;
    /**
     * Restored from the saved-instance bundle in onCreate and written back in onSaveInstanceState;
     * when present after a restore, onActivityResult hands it to the TasksFragment together with
     * the result.
     */
    public TaskSchedule taskSchedule;
    //Notification Declared objects
    private DrawerLayout drawerLayout;
    private LinearLayout slideView;
    /**
     * Bundle key under which activeFragmentPosition is saved and restored.
     */
    private String positionKey = "activeFragmentPosition";
    /**
     * Index shared by the bottom menu items and the tabs list; position 0 is the first tab, the
     * only one on which showNotificationList shows the bell slide view and on which
     * showOfflineAlert runs from navigation.
     */
    private int activeFragmentPosition = 0;
    private RecyclerView notificationList;
    /**
     * Date picked in the time-travel calendar, or restored from PreferenceCache by
     * restoreDateTime; it can still be null when applyTimeTravel runs, which then falls back to
     * today.
     */
    private Date selectedDate;
    private TextView toolbarTitle;
    private NotificationAdapter notificationAdapter;
    private DashboardActivityHelper notificationStore;
    /**
     * Unread total reported by the server; it drives the bell badge and, when above zero, makes
     * the next bell tap send a mark-as-read request, after which it is zeroed locally.
     */
    private int unreadCount = 0;
    private TextView cancelButton;
    private long selectedTimeMillis;
    private View timeTravelLayout;
    private TextView hourText, minuteText;
    private LinearLayout timeViewLayout;
    private LinearLayout amLayout, pmLayout;
    private CalendarTimeTravelCustomView calendarView;
    private TextView noNotificationText;
    private TextView clearAllText;
    private TextView resetTodayButton;
    private ImageView bellIcon;
    private View lineSeparator;
    private FrameLayout frameContainer;
    private Button confirmButton;
    /**
     * "AM" or "PM"; the visible one of amLayout and pmLayout is the current choice, and
     * validateTimeInput re-reads it from that visibility before storing the time.
     */
    private String amPm;
    private AccountSessionManager sessionManager;
    private TasksController tasksFragment;
    private View progressView;
    private MenuItem menuItem;

    private SwipeRefreshLayout swipeRefresh;
    private TextView notificationCountText;
    /**
     * True while the time editor replaces the tab content; onNavigationItemSelected refuses tab
     * changes while it is set, and showMainContent clears it.
     */
    private boolean changingTime;
    private NotificationPostDataModel postDataModel;
    private ClearNotificationDataModel clearDataModel;
    private long startMillis;
    /**
     * Paging state for the notification list: requestedPage is the page asked for, raised before a
     * load-more request and lowered again if it fails, while currentPage and totalPages come from
     * the last response; resetPagination puts all five back to their start values.
     */
    private boolean loadingPage = false;
    private boolean lastPageReached = false;
    private int totalPages = 0;
    private int requestedPage = 1;
    private int currentPage = 1;
    /**
     * Filled once in bindViews from Util.getCurrentDate with the pattern XXX and sent unchanged
     * with every notification and clear request.
     */
    private String timeZoneOffset = "";
    /**
     * When true, the next successful first-page response gets a brand-new adapter instead of
     * appending to the current list; onNotificationsLoaded clears it after the swap.
     */
    private boolean needsRefresh = false;
    /**
     * Time string sent with notification requests; it is rebuilt from the editor fields or from
     * uatTimeSet and stays null until one of those paths runs.
     */
    private String timeIn24Format;
    /**
     * Sent with each notification request; set to true whenever a time-travel date is found in
     * PreferenceCache and never reset to false in this class.
     */
    private boolean timeSet;
    /**
     * True only when the activity was recreated with a saved task schedule; gates the delayed
     * result forwarding in onActivityResult.
     */
    private boolean openedFromTask = false;
    /**
     * Travel date as "yyyy-MM-dd", null until a travel date is stored or initNotificationState
     * fills in today.
     */
    private String formattedDate;

    /**
     * Result of the mark-as-read request is only logged; the list and badge are not touched here.
     */
    private static void logReadResponse(NotificationResponseList response) throws Exception {
        AppLogger.errorFormat(LogTags.NOTIFICATIONS, "Response in Read Notification %s", response);
    }

    private static void logReadError(Throwable throwable) throws Exception {
        AppLogger.errorFormat(LogTags.NOTIFICATIONS, "Exception in Read Notification %s", throwable);
    }

    /**
     * The current fragment is looked up in frame_container at call time, so if the user switched
     * tabs during the one-second delay the result is dropped.
     */
    private void forwardActivityResult(int resultCode, Intent data) {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        if (currentFragment instanceof TasksFragment) {
            // The fragment receives the schedule before the result, so its onActivityResult can
            // work on the schedule the activity was restored with.
            TasksFragment tasksFragment2 = (TasksFragment) currentFragment;
            tasksFragment2.currentSchedule = this.taskSchedule;
            tasksFragment2.onActivityResult(1492, resultCode, data);
        }
    }

    /**
     * Sign-out receives email, user name and mobile from the stored profile; each is null when no
     * profile is stored.
     */
    private void onSessionExpiredConfirmed(DialogInterface dialog, int which) {
        this.sessionManager.signOut(this, getCurrentUserEmail(), getCognitoUsername(), getProfileMobile());
    }

    /**
     * Keeps offlineDateTime as the moment connectivity was first lost: reconnecting stores 0, and
     * a disconnect only writes the current time when the stored value is null or 0, so repeated
     * disconnects keep the earliest timestamp. Example: lost at 09:00, reported again at 09:05,
     * the stored value stays 09:00, and showOfflineAlert counts days from it.
     */
    private void onConnectionChanged(Boolean connected) {
        if (connected) {
            PreferenceCache.put(PrefKeys.offlineDateTime, 0L);
            return;
        }
        CacheKey<Long> offlineKey = PrefKeys.offlineDateTime;
        Object storedOfflineTime = PreferenceCache.get(offlineKey);
        if (storedOfflineTime == null || PreferenceCache.get(offlineKey).longValue() == 0) {
            PreferenceCache.put(offlineKey, Long.valueOf(System.currentTimeMillis()));
        }
        // The toast is shown only while a video call is flagged as running; otherwise losing the
        // connection is recorded silently.
        if (PreferenceCache.getOrDefault(PrefKeys.videoCallRunning, false).booleanValue()) {
            Toast.makeText(this, R.string.connection_lost, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The spinner is stopped right away rather than when the response arrives, and needsRefresh
     * makes the reloaded first page replace the old list instead of appending to it.
     */
    private void onRefresh() {
        this.needsRefresh = true;
        loadNotifications();
        this.swipeRefresh.setRefreshing(false);
    }

    private void onClearConfirmed(DialogInterface di, int i) {
        clearNotifications();
    }

    private void onReturnToVideoClick(View view) {
        finish();
    }

    private void fetchStatus() {
        MainApp.storageComponents.getApiClient().refreshNotifications(this);
    }

    /**
     * Runs on an io thread from persistTaskSchedules. The calls are made in a fixed order,
     * adherence first, then notification scheduling, then schedule storage, then an adherence
     * fetch; it returns TRUE once all complete, and any exception goes to logStoreError, so the
     * callback never fires on failure.
     */
    private static Boolean syncTaskSchedule(Context context, TaskScheduleAndNotifications schedule) throws Exception {
        MainApp.storageComponents.getApiClient().saveTaskAdherence(context, schedule.participantTaskAdherence);
        MainApp.storageComponents.getApiClient().scheduleNotifications(context,
                schedule.participantCustomNotifications,
                schedule.participantTaskNotifications,
                true);
        MainApp.storageComponents.getApiClient().storeTaskSchedule(context, schedule.participantTaskSchedules);
        MainApp.storageComponents.getApiClient().getAdherence(context);
        return Boolean.TRUE;
    }

    /**
     * The callback is invoked and the progress bar hidden only for a true result.
     */
    private static void onSyncResult(ResultCallback callback, Boolean it) throws Exception {
        if (it.booleanValue()) {
            callback.onResult(Boolean.TRUE);
            Util.hideProgressBar();
        }
    }

    private static void logStoreError(Throwable throwable) throws Exception {
        AppLogger.errorThrowable(LogTags.DATABASE, throwable, "Store database exception");
    }

    /**
     * Menu items are copied into a list so each tapped item can be turned into an index into tabs;
     * that mapping relies on the tabs list being in the same order as the menu and at least as
     * long. Titles are replaced with translated strings only once the language has been confirmed,
     * and the initial fragment comes from the tab at activeFragmentPosition, which may have been
     * restored from the bundle.
     */
    private void setupBottomNavigation() {
        this.bottomNavigation = findViewById(R.id.bottom_navigation);
        ArrayList<MenuItem> menuItemList = new ArrayList<>();
        Menu menu = this.bottomNavigation.getMenu();
        if (LanguageConfirmationActivity.isLanguageConfirmed()) {
            this.menuItem = menu.findItem(R.id.action_activities);
            this.menuItem.setTitle(Sydalio.getString(R.string.activities, ""));
            this.menuItem = menu.findItem(R.id.action_dashboard);
            this.menuItem.setTitle(Sydalio.getString(R.string.dashboard, ""));
            this.menuItem = menu.findItem(R.id.action_learn);
            this.menuItem.setTitle(Sydalio.getString(R.string.learn, ""));
            this.menuItem = menu.findItem(R.id.action_profile);
            this.menuItem.setTitle(Sydalio.getString(R.string.profile, ""));

        }
        for (int i = 0; i < menu.size(); i++) {
            menuItemList.add(menu.getItem(i));
        }
        List<NavTab> tabs = MainApp.appComponents.getEventTracker().getTabs();
        bottomNavigation.setOnNavigationItemSelectedListener(item -> onNavigationItemSelected(menuItemList, tabs, item));
        replaceFragment(ViewUtils.createFragment(tabs.get(this.activeFragmentPosition).getFragmentName()));
        // Runs after the first fragment is placed, so travel date and time are restored from
        // PreferenceCache before any later calendar interaction.
        restoreDateTime();
    }

    /**
     * When offline, only an alert is shown and the callback is never called; the schedule list
     * passed in from the local lookup is not used by this method.
     */
    private void checkNetworkAndLoad(Context context, int startDay, int endDay, ResultCallback<Boolean> callback, List taskSchedule) throws Exception {
        if (!Util.isNetworkAvailable(this)) {
            Util.showAlertDialog(this, Sydalio.getString(getResources(), R.string.internet_connectivity_message));
        } else {
            loadScheduledTasks(context, startDay, endDay, callback);
        }
    }

    /**
     * A request goes out only when the study does not need a manual start, or when it does and the
     * day-0 trigger has been activated, and only with a network; in every other case the drawer
     * views are hidden. Pagination is reset first so the request always asks for page 1.
     */
    private void loadNotifications() {
        if (!MainApp.manualStudyStart) {
            if (Util.isNetworkAvailable(this)) {
                resetPagination();
                postNotificationRequest();
                return;
            }
            hideNotificationViews();
        } else if (MainApp.participantTriggerDay0Activated) {
            if (Util.isNetworkAvailable(this)) {
                resetPagination();
                postNotificationRequest();
                return;
            }
            hideNotificationViews();
        } else {
            hideNotificationViews();
        }
    }

    /**
     * The push metadata request is fire-and-forget: success and failure are both only logged.
     */
    private void subscribeStudyPushMetaData() {
        MainApp.storageComponents.getApiClient().pushStudyMetaData()
                .compose(ObservableUtils.applyDefault())
                .subscribe(response -> logStudyPushMetaData(response),
                        throwable -> logStudyPushError(throwable));
    }

    /**
     * When a travel date is stored, uatTimeSet must also be present with three comma-separated
     * parts, which are converted by DateUtils; example "3,7,PM" splits into "3", "7" and "PM". The
     * request carries a false read flag, so it does not mark anything read.
     */
    private void postNotificationRequest() {
        if (PreferenceCache.get(PrefKeys.uatTimeTravelDate) != null) {
            this.formattedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(PreferenceCache.get(PrefKeys.uatTimeTravelDate));
            String timeSet2 = PreferenceCache.get(PrefKeys.uatTimeSet);
            String[] split = PreferenceCache.get(PrefKeys.uatTimeSet).split(",");
            this.timeIn24Format = DateUtils.setTimeIn24Format(split[0], split[1], split[2]);
            this.timeSet = true;
        }
        this.postDataModel = new NotificationPostDataModel(this.requestedPage, false, this.timeZoneOffset, this.sessionManager.formatDate(this.startMillis, "yyyy-MM-dd"), this.formattedDate, this.timeIn24Format, this.timeSet);
        // Registered in DisposableHolder, so the disposeAll call on each calendar selection
        // cancels a first-page load still in flight.
        DisposableHolder.addDisposable(MainApp.storageComponents.getApiClient().fetchNotifications(this.postDataModel)
                .compose(ObservableUtils.applyDefault())
                .subscribe(response -> onNotificationsLoaded(response),
                        throwable -> onNotificationsError(throwable)));
    }

    /***
     * Set Right to Left View
     */

    private void setupDrawerListener() {
        // The configuration is read once per call; in right-to-left layouts the arrow icons are
        // swapped and the bell background is flipped before any drawer event.
        Configuration config = getResources().getConfiguration();
        if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            findViewById(R.id.iv_arrow_icon).setVisibility(View.GONE);
            findViewById(R.id.iv_arrow_icon_right).setVisibility(View.VISIBLE);
            Drawable drawable = getResources().getDrawable(R.drawable.bg_bellicon_flip);
            slideView.setBackground(drawable);
        }

        // setDrawerListener replaces the previous listener rather than adding another, so calling
        // this from every onResume does not stack listeners.
        this.drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Only the open event does work: in right-to-left layouts it swaps the drawer's
                // leftArrow image.
                if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                    Drawable drawable = getResources().getDrawable(R.drawable.left_arrow);
                    ((ImageView) findViewById(R.id.leftArrow)).setImageDrawable(drawable);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    /**
     * Called by the scroll listener after requestedPage has already been raised, so the model asks
     * for the next page; the same uatTimeSet parsing as postNotificationRequest applies. Unlike
     * the first-page load, this subscription is not added to DisposableHolder, so disposeAll does
     * not cancel it.
     */
    private void loadMoreNotifications() {
        if (PreferenceCache.get(PrefKeys.uatTimeTravelDate) != null) {
            this.formattedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(PreferenceCache.get(PrefKeys.uatTimeTravelDate));
            String[] split = PreferenceCache.get(PrefKeys.uatTimeSet).split(",");
            this.timeIn24Format = DateUtils.setTimeIn24Format(split[0], split[1], split[2]);
            this.timeSet = true;
        }
        this.postDataModel = new NotificationPostDataModel(this.requestedPage, false, this.timeZoneOffset, this.sessionManager.formatDate(this.startMillis, "yyyy-MM-dd"), this.formattedDate, this.timeIn24Format, this.timeSet);
        MainApp.storageComponents.getApiClient().fetchNotifications(this.postDataModel)
                .compose(ObservableUtils.applyDefault())
                .subscribe(response -> onLoadMoreLoaded(response),
                        throwable -> onLoadMoreError(throwable));
    }

    /**
     * Runs two seconds after onCreate, and only when the launching intent carries a "Document"
     * extra; the documents task is looked up by a fixed string key and the new intent is tagged so
     * the documents screen knows it came from a notification.
     */
    private void openDocumentIfRequested() {
        if (getIntent() != null && getIntent().getStringExtra("Document") != null) {
            Intent documentIntent = DocumentsActivity.newIntent(MainActivity.this,
                    MainApp.appComponents.getTaskProvider().getTask("TaskProvider.TASK_ID_DOCUMENTS"));
            documentIntent.putExtra("DOCUMENT_NOTIFICATION", "Document");
            startActivity(documentIntent);
        }
    }

    /**
     * The badge text is cleared on every tap, and the drawer toggles between open and closed at
     * the END edge.
     */
    private void onNotificationBellClick() {
        Sydalio.setText(this.notificationCountText, "");
        if (this.drawerLayout.isDrawerOpen(GravityCompat.END)) {
            this.drawerLayout.closeDrawer(GravityCompat.END);
        } else {
            this.drawerLayout.openDrawer(GravityCompat.END);
        }
        // Only with unread items does the tap send a request with the read flag set to true;
        // zeroing unreadCount afterwards keeps a second tap from sending it again before the next
        // load reports a new count.
        if (this.unreadCount > 0) {
            if (PreferenceCache.get(PrefKeys.uatTimeTravelDate) != null) {
                this.formattedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(PreferenceCache.get(PrefKeys.uatTimeTravelDate));
                this.timeSet = true;
            }
            this.postDataModel = new NotificationPostDataModel(this.requestedPage, true, this.timeZoneOffset, this.sessionManager.formatDate(this.startMillis, "yyyy-MM-dd"), this.formattedDate, this.timeIn24Format, this.timeSet);
            MainApp.storageComponents.getApiClient().fetchNotifications(this.postDataModel)
                    .compose(ObservableUtils.applyDefault())
                    .subscribe(response -> logReadResponse(response),
                            throwable -> logReadError(throwable));
            this.unreadCount = 0;
        }
    }

    private void requestPermissions() {
        // Connectivity changes reported by NetworkObserver are each passed to onConnectionChanged.
        new NetworkObserver(this).observe(this, response -> onConnectionChanged(response));
    }

    /**
     * Accepts an hour of at most 12 and a minute of at most 59, rewrites both fields without
     * leading zeros, and stores "hour,minute,AM|PM" in uatTimeSet. Example: fields "00" and "05"
     * with the AM view visible become "0" and "5" on screen and "12,5,AM" in the cache. Any
     * rejected or empty input shows the invalid-time alert and returns false, so applyTimeTravel
     * is not reached.
     */
    private boolean validateTimeInput() {
        if (!this.minuteText.getText().toString().equals("") && !this.hourText.getText().toString().equals("")) {
            int minute = Integer.parseInt(this.minuteText.getText().toString());
            int hour = Integer.parseInt(this.hourText.getText().toString());
            try {
                if (hour <= 12) {
                    if (minute <= 59) {
                        Sydalio.setText(this.minuteText, String.valueOf(minute));
                        Sydalio.setText(this.hourText, String.valueOf(hour));
                        if (this.amLayout.getVisibility() == View.VISIBLE) {
                            this.amPm = "AM";
                        } else {
                            this.amPm = "PM";
                        }
                        // an hour of 0 is stored as 12
                        int storedHour = hour == 0 ? 12 : hour;
                        PreferenceCache.put(PrefKeys.uatTimeSet, storedHour + "," + minute + "," + this.amPm);
                        return true;
                    }
                    Util.showAlertDialog(this, Sydalio.getString(getResources(), R.string.invalid_time));
                } else {
                    Util.showAlertDialog(this, Sydalio.getString(getResources(), R.string.invalid_time));
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.error(LogTags.TIME_TRAVEL, e.toString());
            }
        } else {
            Util.showAlertDialog(this, Sydalio.getString(getResources(), R.string.invalid_time));
        }
        return false;
    }

    /**
     * Used after a new country is saved: notifications are cleared, the static ApiClient.retrofit
     * and ApiClient.api fields are set to null, and then the same refresh, push registration and
     * permission prompt as the onResume path are run.
     */
    private void clearSessionData() {
        MainApp.storageComponents.getApiClient().clearNotifications();
        ApiClient.retrofit = null;
        ApiClient.api = null;
        refreshIfNetworkAvailable();
        PushRegistrar.getInstance().register(this);
        MainApp.storageComponents.getApiClient().showPushPermissionDialog(this);
    }

    /**
     * The days-elapsed value from DashboardActivityHelper is sent as a string; the server answer
     * is handled by onClearResponse, and an exception while building the request is only printed.
     */
    private void clearNotifications() {
        try {
            this.clearDataModel = new ClearNotificationDataModel(String.valueOf(this.notificationStore.getDaysElapsed()), true, this.timeZoneOffset);
            MainApp.storageComponents.getApiClient().clearNotificationData(this.clearDataModel).compose(ObservableUtils.applyDefault()).subscribe(response -> onClearResponse(response), throwable -> logClearError(throwable));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the editor with the current 12-hour clock, padding values below 10 with a zero, picks
     * the AM or PM view, and writes the same values to uatTimeSet. Example: at 15:07 Calendar.HOUR
     * is 3, so the fields show "03" and "07", timeIn24Format becomes "03:07:00" and uatTimeSet
     * "03,07,PM".
     */
    private void setCurrentTimeFields() {
        Calendar calendar = Calendar.getInstance();
        Date finalDate = new Date();
        calendar.setTime(finalDate);
        if (calendar.get(Calendar.HOUR) <= 9) {
            Sydalio.setText(this.hourText, "0" + calendar.get(Calendar.HOUR));
        } else {
            Sydalio.setText(this.hourText, String.valueOf(calendar.get(Calendar.HOUR)));
        }
        if (calendar.get(Calendar.MINUTE) <= 9) {
            Sydalio.setText(this.minuteText, "0" + calendar.get(Calendar.MINUTE));
        } else {
            Sydalio.setText(this.minuteText, String.valueOf(calendar.get(Calendar.MINUTE)));
        }
        if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
            this.amLayout.setVisibility(View.VISIBLE);
            this.pmLayout.setVisibility(View.GONE);
            this.amPm = "AM";
        } else {
            this.pmLayout.setVisibility(View.VISIBLE);
            this.amLayout.setVisibility(View.GONE);
            this.amPm = "PM";
        }
        this.timeIn24Format = this.hourText.getText().toString() + ":" + this.minuteText.getText().toString() + ":00";
        PreferenceCache.put(PrefKeys.uatTimeSet, this.hourText.getText().toString() + "," + this.minuteText.getText().toString() + "," + this.amPm);
    }

    /**
     * noNotificationText is left as it is; only the bell slide view, list and clear-all link are
     * hidden.
     */
    private void hideNotificationViews() {
        this.slideView.setVisibility(View.GONE);
        this.notificationList.setVisibility(View.GONE);
        this.clearAllText.setVisibility(View.GONE);
    }

    /**
     * Runs on each onResume and acts only when a pre-toggle study version is stored and the number
     * of accounts recorded in the cache equals the content manager's item count. The version
     * becomes the persisted studyVersion only if its folder files/<studyId>/<version> exists, but
     * ResourcePathManager and the app configuration switch to it either way, notifications are
     * cleared and on-demand status is flagged. The key is blanked on both paths, so a stored value
     * is acted on once.
     */
    private void checkStudyVersion() {
        CacheKey versionKey = PrefKeys.participantStudyVersionBeforeToggle;
        if (!Util.isNullOrBlank((String) PreferenceCache.get(versionKey)) && PreferenceCache.get(PrefKeys.totalAccountsInApp).intValue() == MainApp.appComponents.getContentManager().getItems().size()) {
            String participantStudyVersionBeforeToggle = (String) PreferenceCache.get(versionKey);
            PreferenceCache.getPreferences(true).getString("studyVersion", participantStudyVersionBeforeToggle);
            if (Util.isFilePathExits(this, getFilesDir().toString() + "/" + MainApp.storageComponents.getApiClient().getStudyId() + "/" + participantStudyVersionBeforeToggle)) {
                PreferenceCache.getPreferences(true).edit().putString("studyVersion", participantStudyVersionBeforeToggle).commit();
            }
            ResourcePathManager.studyVersion = participantStudyVersionBeforeToggle;
            ((MainApp) getApplicationContext()).initializeConfiguration();
            MainApp.storageComponents.getApiClient().clearNotifications();
            PreferenceCache.put(versionKey, "");
            TasksFragment.handleOnDemandStatus(true);
        }
        PreferenceCache.put(versionKey, "");
    }

    /**
     * Launch sequence: refresh all data, cancel the running sync, renew the access token, then
     * process any pending status change and schedule the periodic notification job.
     */
    private void onLaunchSetup() {
        MainApp.storageComponents.getApiClient().refreshAllData();
        MainApp.appComponents.getDataSyncAdapter().cancelSync();
        MainApp.storageComponents.getApiClient().renewAccessToken(this);
        checkStatusChange();
        ScheduleNotificationJob.schedulePeriodic(this);
        AppLogger.debug(LogTags.LAUNCH, "doOnLaunch isSocketDisconnected: " + WebSocketManager.INSTANCE.isConnectable());
        // The socket is connected only when the manager reports it connectable and a socket URL is
        // set.
        if (WebSocketManager.INSTANCE.isConnectable() && !TextUtils.isEmpty(WebSocketManager.INSTANCE.getSocketUrl())) {
            WebSocketManager.INSTANCE.connectSocket();
        }
        // The notification permission check runs when notifications are enabled or when the
        // re-prompt counter has reached exactly 2.
        if (MainApp.storageComponents.getApiClient().isNotificationEnabled(this) || MainApp.storageComponents.getApiClient().getRePromptPushPopupCount(this) == 2) {
            Util.checkNotificationPermission(this);
        }
    }

    /**
     * Leaving the editor always resets the toolbar title to the activities string, whichever tab
     * is selected, and clearing changingTime lets the bottom navigation respond again.
     */
    private void showMainContent() {
        this.frameContainer.setVisibility(View.VISIBLE);
        this.timeTravelLayout.setVisibility(View.GONE);
        Sydalio.setText(this.toolbarTitle, Sydalio.getString(getResources(), R.string.activities));
        this.changingTime = false;
    }

    @SuppressLint("CheckResult")
    private void downloadPem(String androidPath) {
        // Runs on the background thread of DownloadPemTask; the Pem folder is deleted if present
        // and then created before the request is made.
        String dirPath = getFilesDir().toString() + "/Pem";
        File exists = new File(dirPath);
        if (exists.exists()) {
            exists.delete();
        }
        exists.mkdir();
        // The body from getUserByToken goes to onPemDownloaded for saving; any error is dropped
        // without logging.
        MainApp.storageComponents.getApiClient().getUserByToken(androidPath)
                .compose(ObservableUtils.applyDefault())
                .subscribe(response -> onPemDownloaded(response), throwable -> ignoreError(throwable));

    }

    /**
     * Returns null when no profile is stored, which signOut then receives.
     */
    private String getProfileMobile() {
        Profile profileDetails = MainApp.appComponents.getResourceManager().getStoredProfile();
        return profileDetails != null ? profileDetails.mobile : null;
    }

    /**
     * Must run after bindViews and after sessionManager is created in onCreate, since it
     * dereferences the bound views and builds a request model through sessionManager.
     */
    private void setupViews() {
        this.slideView.setOnClickListener(this);
        this.clearAllText.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
        this.pmLayout.setOnClickListener(this);
        this.amLayout.setOnClickListener(this);
        this.amLayout.setOnClickListener(this);
        this.resetTodayButton.setOnClickListener(this);
        findViewById(R.id.leftArrow).setOnClickListener(this);
        // Locking the drawer closed stops it opening by swipe; the bell tap still opens it through
        // openDrawer.
        this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        this.notificationAdapter = new NotificationAdapter(this);
        final LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        this.notificationList.setLayoutManager(mLinearLayoutManager);
        this.notificationList.setItemAnimator(new DefaultItemAnimator());
        this.notificationList.setAdapter(this.notificationAdapter);

        if (PreferenceCache.get(PrefKeys.uatTimeTravelDate) != null) {
            this.formattedDate = new SimpleDateFormat("YYYY-MM-dd", Locale.US).format(PreferenceCache.get(PrefKeys.uatTimeTravelDate));
            this.timeSet = true;
        }
        // Initial request model built from the current fields; every later request builds a fresh
        // model, so this one only matters until the first load.
        this.postDataModel = new NotificationPostDataModel(this.requestedPage, false, this.timeZoneOffset, this.sessionManager.formatDate(this.startMillis, "yyyy-MM-dd"), this.formattedDate, this.timeIn24Format, this.timeSet);
        // PaginationScrollListener consults isLastPage and isLoading through the activity's
        // fields; loadMoreItems sets loadingPage and raises requestedPage before the request, and
        // onLoadMoreLoaded or onLoadMoreError clear loadingPage again.
        this.notificationList.addOnScrollListener(new PaginationScrollListener(mLinearLayoutManager) {
            @Override
            public boolean isLastPage() {
                return MainActivity.this.lastPageReached;
            }

            @Override
            public boolean isLoading() {
                return MainActivity.this.loadingPage;
            }

            @Override
            protected void loadMoreItems() {
                MainActivity.this.loadingPage = true;
                MainActivity.this.requestedPage++;
                MainActivity.this.loadMoreNotifications();
            }

            @Override
            public void onScrolled() {
            }
        });
        this.swipeRefresh.setOnRefreshListener(() -> onRefresh());
        // Either time field gaining focus switches the time box to its highlighted background;
        // losing focus does not restore it here.
        this.minuteText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    MainActivity.this.timeViewLayout.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.bg_time_picker_view));
                }
            }
        });
        this.hourText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    MainActivity.this.timeViewLayout.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.bg_time_picker_view));
                }
            }
        });
        // Each selected date shows the reset button when it is earlier or later than now. Confirm
        // is disabled only when the date is earlier than the same moment one day ago. Example: at
        // 10:00 on the 12th, a date at 09:00 on the 11th disables it, while 11:00 on the 11th
        // keeps it enabled.
        this.calendarView.setOnDateSelection(new DateSelectionListener() {
            @Override
            public void onDateSelected(Date date) {
                if (date.after(Calendar.getInstance().getTime())) {
                    MainActivity.this.resetTodayButton.setVisibility(View.VISIBLE);
                } else if (date.before(Calendar.getInstance().getTime())) {
                    MainActivity.this.resetTodayButton.setVisibility(View.VISIBLE);
                } else {
                    MainActivity.this.resetTodayButton.setVisibility(View.GONE);
                }
                MainActivity.this.selectedDate = date;
                Calendar yeasturdayCal = Calendar.getInstance();
                yeasturdayCal.add(Calendar.DATE, -1);
                if (date.before(yeasturdayCal.getTime())) {
                    MainActivity.this.confirmButton.setEnabled(false);
                } else if (date.equals(Calendar.getInstance().getTime())) {
                    MainActivity.this.confirmButton.setEnabled(true);
                } else {
                    MainActivity.this.confirmButton.setEnabled(true);
                }
                // The date is turned into a study day counted from the study start; disposeAll
                // first cancels pending registered work, including an earlier sync for another
                // date, and the sync then asks for that single day, which loadScheduledTasks
                // widens by 15 days each side.
                int x = DateUtils.getDays(MainApp.storageComponents.getApiClient().getStudyStartMillis(), date.getTime());
                DisposableHolder.disposeAll();
                MainActivity.this.syncTasksForDate(MainActivity.this, date, x, x, new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean result) {
                        AppLogger.debug(LogTags.SYNC, "Sync success for time travel x10 ");
                    }
                });
            }
        });
        // A date outside the allowed range is still recorded as selectedDate, but confirm is
        // disabled, so applyTimeTravel cannot run with it.
        this.calendarView.setOnInactiveDateSelection(new DisabledDateListener() {
            @Override
            public void onDisabledDateClicked(Date date) {
                if (date.after(Calendar.getInstance().getTime())) {
                    MainActivity.this.resetTodayButton.setVisibility(View.VISIBLE);
                } else if (date.before(Calendar.getInstance().getTime())) {
                    MainActivity.this.resetTodayButton.setVisibility(View.VISIBLE);
                } else {
                    MainActivity.this.resetTodayButton.setVisibility(View.GONE);
                }
                MainActivity.this.selectedDate = date;
                MainActivity.this.confirmButton.setEnabled(false);
            }
        });
    }

    private String getCognitoUsername() {
        Profile profileDetails = MainApp.appComponents.getResourceManager().getStoredProfile();
        return profileDetails != null ? profileDetails.getCognitoUsername() : null;
    }

    /**
     * Badge text by count: 0 gives an empty badge, 7 gives "7", and any count from 100 up shows
     * the fixed_notification_count string instead of the number.
     */
    private void updateNotificationCount() {
        if (this.unreadCount > 0) {
            if (this.unreadCount >= 100) {
                Sydalio.setText(this.notificationCountText, Sydalio.getString(MainApp.appContext.getResources(), R.string.fixed_notification_count));
            } else {
                Sydalio.setText(this.notificationCountText, String.valueOf(this.unreadCount));
            }
        } else {
            Sydalio.setText(this.notificationCountText, "");
        }
    }

    /**
     * The list, clear-all link, bell and separator are shown, but the bell slide view only on the
     * first tab; the badge is then refreshed from unreadCount.
     */
    private void showNotificationList() {
        this.noNotificationText.setVisibility(View.GONE);
        this.notificationList.setVisibility(View.VISIBLE);
        this.clearAllText.setVisibility(View.VISIBLE);
        this.bellIcon.setVisibility(View.VISIBLE);
        this.lineSeparator.setVisibility(View.VISIBLE);
        if (this.activeFragmentPosition == 0) {
            this.slideView.setVisibility(View.VISIBLE);
        }
        updateNotificationCount();
    }

    /**
     * Acts only while isUatTimeTraveling is set: the time comes from the stored millisecond string
     * or now, the date from uatTimeTravelDate or today, and the reset button is shown whenever
     * that date differs from the current moment.
     */
    private void restoreDateTime() {
        if (PreferenceCache.get(PrefKeys.isUatTimeTraveling).booleanValue()) {
            if (PreferenceCache.get(PrefKeys.uatTimeTravelTime) != null) {
                this.selectedTimeMillis = Long.parseLong(PreferenceCache.get(PrefKeys.uatTimeTravelTime));
            } else {
                this.selectedTimeMillis = System.currentTimeMillis();
            }
            if (PreferenceCache.get(PrefKeys.uatTimeTravelDate) != null) {
                this.selectedDate = PreferenceCache.get(PrefKeys.uatTimeTravelDate);
            } else {
                this.selectedDate = Calendar.getInstance().getTime();
            }
            if (this.selectedDate.after(Calendar.getInstance().getTime())) {
                this.resetTodayButton.setVisibility(View.VISIBLE);
            } else if (this.selectedDate.before(Calendar.getInstance().getTime())) {
                this.resetTodayButton.setVisibility(View.VISIBLE);
            } else {
                this.resetTodayButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses the decor view's window token, so the keyboard is hidden whichever view holds focus.
     */
    private void hideKeyboard(Activity activity) {
        if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Order matters: showMainContent closes the editor, setCurrentTimeFields writes the current
     * time to uatTimeSet and timeIn24Format, and only then are today and the current millis stored
     * as the travel date and time. tasksFragment is still null when this runs from onCreate
     * through initNotificationState, hence the check. The final reload uses needsRefresh so the
     * old list is replaced.
     */
    private void resetToToday(boolean isThirdBtn) {
        showMainContent();
        setCurrentTimeFields();
        this.selectedDate = DateUtils.getTodayDate();
        PreferenceCache.put(PrefKeys.uatTimeTravelDate, this.selectedDate);
        PreferenceCache.put(PrefKeys.uatTimeTravelTime, String.valueOf(System.currentTimeMillis()));
        if (this.tasksFragment != null) {
            this.tasksFragment.onCalendarReset(false);
        }
        this.calendarView.resetToToday(isThirdBtn);
        this.needsRefresh = true;
        loadNotifications();


    }

    /**
     * Runs only after validateTimeInput has stored uatTimeSet. The chosen date goes to the task
     * list, the time is converted to millis from the editor fields and stored, the study day is
     * recalculated and both notification schedulers reschedule, and the list is emptied before
     * reloading. formattedDate is read from uatTimeTravelDate, which this method itself does not
     * write.
     */
    private void applyTimeTravel() {
        showMainContent();
        TaskScheduleManager taskScheduleManager = new TaskScheduleManager();
        if (this.selectedDate == null) {
            this.selectedDate = DateUtils.getTodayDate();
        }
        this.tasksFragment.onCalendarDateSelected(this.selectedDate, true);
        this.selectedTimeMillis = DateUtils.getMillisForTime(Integer.parseInt(this.hourText.getText().toString()), Integer.parseInt(this.minuteText.getText().toString()), this.amPm);
        PreferenceCache.put(PrefKeys.uatTimeTravelTime, String.valueOf(this.selectedTimeMillis));
        taskScheduleManager.setStudyDay();
        new NormalNotificationScheduler(this).scheduleAll();
        new TaskNotificationScheduler(this).scheduleAll();
        this.notificationAdapter.getItems().clear();
        this.notificationAdapter.notifyDataSetChanged();
        this.formattedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(PreferenceCache.get(PrefKeys.uatTimeTravelDate));
        loadNotifications();
    }

    /**
     * Puts the paging fields back to page 1 of an unknown total, so a fresh load and the scroll
     * listener start over.
     */
    private void resetPagination() {
        this.requestedPage = 1;
        this.totalPages = 0;
        this.currentPage = 1;
        this.loadingPage = false;
        this.lastPageReached = false;
    }

    /**
     * Yes calls onClearConfirmed and so clearNotifications; cancel has no listener, so the dialog
     * just closes.
     */
    private void showClearConfirmDialog() {
        Sydalio.setNegativeButton(Sydalio.setPositiveButton(Sydalio.setMessage(new AlertDialog.Builder(this), Sydalio.getString(MainApp.appContext.getResources(), R.string.clear_notification_confirmation_message)), Sydalio.getString(MainApp.appContext.getResources(), R.string.yes), (dialogInterface, i) -> onClearConfirmed(dialogInterface, i)), Sydalio.getString(MainApp.appContext.getResources(), R.string.label_cancel), null).create().show();
    }

    /**
     * Must run before initNotificationState and setupViews, which use these views; it also fixes
     * timeZoneOffset and startMillis, which every notification request reuses.
     */
    private void bindViews() {
        this.notificationStore = new DashboardActivityHelper();
        this.timeZoneOffset = Util.getCurrentDate("XXX");
        this.startMillis = MainApp.appComponents.getResourceManager().getStartDate();
        this.swipeRefresh = findViewById(R.id.swipe_refresh);
        this.swipeRefresh.setColorSchemeResources(R.color.colorAccent);
        this.slideView = findViewById(R.id.viewSlide);
        this.drawerLayout = findViewById(R.id.drawer_layout);
        this.notificationList = findViewById(R.id.rvNotificationList);
        this.noNotificationText = findViewById(R.id.textNoNotification);
        this.notificationCountText = findViewById(R.id.text_count_notification);
        this.clearAllText = findViewById(R.id.textClearAll);
        this.lineSeparator = findViewById(R.id.lineSeparator);
        this.bellIcon = findViewById(R.id.bellicon);
        this.timeTravelLayout = findViewById(R.id.layout_timetravel_calender);
        this.frameContainer = findViewById(R.id.frame_container);
        this.confirmButton = findViewById(R.id.btn_confirm);
        this.cancelButton = findViewById(R.id.btn_cancel);
        this.pmLayout = findViewById(R.id.timeZoneviewpm);
        this.amLayout = findViewById(R.id.timeZoneviewam);
        this.resetTodayButton = findViewById(R.id.btn_reset_today);
        this.minuteText = findViewById(R.id.txt_time_min);
        this.hourText = findViewById(R.id.txt_time_hrs);
        this.timeViewLayout = findViewById(R.id.ll_timeview);
        this.calendarView = findViewById(R.id.calendarView);
    }

    /***
     * Returns the email of the current profile, or null if there is none.
     */
    private String getCurrentUserEmail() {
        Profile profileDetails = MainApp.appComponents.getResourceManager().getStoredProfile();
        return profileDetails != null ? profileDetails.getEmail() : null;
    }

    /**
     * When the time-travel feature is active and no date is stored, formattedDate and
     * timeIn24Format default to the current date and a 24-hour "HH:mm:ss" time. Mode is enabled
     * when no manual start is needed, when the day-0 trigger fired, or when uttTpdEnable is
     * already set; otherwise uttTpdEnable is written false. If the feature is off but a travel
     * flag was left on, the flag is cleared and everything is reset to today.
     */
    private void initNotificationState() {
        if (PreferenceCache.get(PrefKeys.uatTimeTravelActive).booleanValue()) {
            if (PreferenceCache.get(PrefKeys.uatTimeTravelDate) == null) {
                this.formattedDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                this.timeIn24Format = new SimpleDateFormat("HH:mm:ss").format(new Date());
            }
            if (!MainApp.manualStudyStart) {
                enableNotificationMode();
            } else if (MainApp.participantTriggerDay0Activated) {
                enableNotificationMode();
            } else if (PreferenceCache.get(PrefKeys.uttTpdEnable).booleanValue()) {
                enableNotificationMode();
            } else {
                PreferenceCache.put(PrefKeys.uttTpdEnable, false);
            }
        } else if (PreferenceCache.get(PrefKeys.isUatTimeTraveling).booleanValue()) {
            PreferenceCache.put(PrefKeys.isUatTimeTraveling, false);
            resetToToday(false);
        }
    }

    /**
     * The fragment's class name is its tag; any back-stack entry with that name is popped
     * inclusively before the replace, and this transaction itself is not added to the back stack.
     */
    private void replaceFragment(Fragment fragment) {
        String fragmentTag = fragment.getClass().getName();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        manager.popBackStack(fragmentTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        transaction.replace(R.id.frame_container, fragment, fragmentTag);
        transaction.commit();
    }

    /**
     * Runs only when offlineDayLimitExceed is stored and the device is offline. More days than the
     * limit gives the limit alert, exactly the limit gives the generic connectivity alert, and
     * fewer days counts days since offlineDateTime, which must have been stored. Example: limit 7,
     * 3 days since the limit timestamp and 2 days since going offline shows the two-day message
     * with 2; 0 days on either count shows the generic alert.
     */
    private void showOfflineAlert() {
        if (PreferenceCache.get(PrefKeys.offlineDayLimitExceed) != null) {
            int dayCount = DateUtils.getDays(PreferenceCache.get(PrefKeys.offlineDayLimitExceed).longValue(), System.currentTimeMillis());
            if (!Util.isNetworkAvailable(this)) {
                if (dayCount > MainApp.appComponents.getResourceManager().getOfflineLimit()) {
                    Util.showAlertDialog(this, Sydalio.getString(getResources(), R.string.offline_support_limit_alert, "" + MainApp.appComponents.getResourceManager().getOfflineLimit()));
                } else if (dayCount < MainApp.appComponents.getResourceManager().getOfflineLimit()) {
                    int dayCountForTwoDays = DateUtils.getDays(PreferenceCache.get(PrefKeys.offlineDateTime).longValue(), System.currentTimeMillis());
                    if (dayCountForTwoDays <= 0 || dayCount == 0) {
                        Util.showAlertDialog(this, Sydalio.getString(getResources(), R.string.internet_connectivity_message));
                        return;
                    }
                    Util.showAlertDialog(this, Sydalio.getString(this, R.string.msg_offline_for_two_days, "" + dayCountForTwoDays));
                } else {
                    Util.showAlertDialog(this, Sydalio.getString(getResources(), R.string.internet_connectivity_message));
                }
            }
        }
    }

    /**
     * Returning false while the editor is open leaves the bottom bar's selection unchanged. The
     * position found in the menu list picks the tab, the first tab also checks the offline alert,
     * and each switch replaces the fragment, refreshes notification data when online and cancels
     * any running sync.
     */
    private boolean onNavigationItemSelected(List<MenuItem> menuItemList, List<NavTab> tabs, MenuItem item) {
        if (this.changingTime) {
            return false;
        }
        int position = menuItemList.indexOf(item);
        if (position == 0) {
            showOfflineAlert();
        }
        NavTab navTab = tabs.get(position);
        this.activeFragmentPosition = position;
        Sydalio.setText(this.toolbarTitle, item.getTitle());
        replaceFragment(ViewUtils.createFragment(navTab.getFragmentName()));
        refreshIfNetworkAvailable();
        MainApp.appComponents.getDataSyncAdapter().cancelSync();
        return true;
    }

    /**
     * The banner is added as the last child of main_container without position rules, so it sits
     * at the top over the earlier children; tapping it finishes this activity.
     */
    private void showReturnToVideoBanner() {
        RelativeLayout mainLayout = findViewById(R.id.main_container);
        TextView returnToCallTextView = new TextView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        returnToCallTextView.setLayoutParams(layoutParams);
        Sydalio.setText(returnToCallTextView, Sydalio.getString(getResources(), R.string.label_returntovideo));
        returnToCallTextView.setGravity(Gravity.CENTER);
        returnToCallTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
        returnToCallTextView.setBackgroundColor(ContextCompat.getColor(this, R.color.background_truclinic1));
        mainLayout.addView(returnToCallTextView);
        // Color system bar
        Window window = getWindow();

        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and translucent status cleared for
        // setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

// finally change the color
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.background_truclinic1));

        returnToCallTextView.setOnClickListener(view -> onReturnToVideoClick(view));
    }

    private static void logStudyPushMetaData(Response it) throws Exception {
        AppLogger.info(LogTags.PUSH, "callStudyPushMetaData: " + it);
    }

    private static void logStudyPushError(Throwable throwable) throws Exception {
        AppLogger.error(LogTags.PUSH, "throwable: " + throwable.getMessage());
    }

    /**
     * Installed only through enableNotificationMode. A three-finger touch opens the editor only
     * when it is hidden, and every branch returns false so the touch still reaches the views
     * below.
     */
    private void setDrawerTouchListener() {
        ((DrawerLayout) findViewById(R.id.drawer_layout)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (MainActivity.this.sessionManager.detectThreeFingerTouch(motionEvent)) {
                    if (MainActivity.this.timeTravelLayout.getVisibility() != View.GONE) {
                        return false;
                    }
                    MainActivity.this.showTimeEditor();
                    return false;
                }
                return false;
            }
        });

    }

    private void onStatusChanged(Boolean it) {
        clearStatusAndRefresh();
    }

    /**
     * Hides the tab content and blocks navigation. With a stored uatTimeSet while traveling, the
     * parts are re-padded to two digits: "7,5,PM" shows "07" and "05", "0" shows "00", and an
     * already padded "07" is kept. timeIn24Format is then recomputed and uatTimeSet rewritten in
     * the padded form, so "7,5,PM" becomes "07,05,PM". Without a stored time the editor shows the
     * current clock.
     */
    private void showTimeEditor() {
        Sydalio.setText(this.toolbarTitle, Sydalio.getString(getResources(), R.string.change_date_and_time));
        this.frameContainer.setVisibility(View.GONE);
        this.timeTravelLayout.setVisibility(View.VISIBLE);
        this.changingTime = true;
        if (PreferenceCache.get(PrefKeys.isUatTimeTraveling).booleanValue() && PreferenceCache.get(PrefKeys.uatTimeSet) != null) {
            CacheKey<String> uatTimeSet = PrefKeys.uatTimeSet;
            String timeSet2 = PreferenceCache.get(uatTimeSet);
            String[] finalTime = PreferenceCache.get(uatTimeSet).split(",");
            String hour = finalTime[0];
            String minute = finalTime[1];
            String storedAmPm = finalTime[2];
            if (Integer.parseInt(hour) <= 9) {
                if (Integer.parseInt(hour) == 0) {
                    Sydalio.setText(this.hourText, "00");
                } else if (hour.contains("0")) {
                    Sydalio.setText(this.hourText, hour);
                } else {
                    Sydalio.setText(this.hourText, "0" + hour);
                }
            } else {
                Sydalio.setText(this.hourText, hour);
            }
            if (Integer.parseInt(minute) <= 9) {
                if (Integer.parseInt(minute) == 0) {
                    Sydalio.setText(this.minuteText, "00");
                } else if (minute.contains("0")) {
                    Sydalio.setText(this.minuteText, minute);
                } else {
                    Sydalio.setText(this.minuteText, "0" + minute);
                }
            } else {
                Sydalio.setText(this.minuteText, minute);
            }
            if (storedAmPm.equalsIgnoreCase("AM")) {
                this.amLayout.setVisibility(View.VISIBLE);
                this.pmLayout.setVisibility(View.GONE);
                this.amPm = "AM";
            } else {
                this.pmLayout.setVisibility(View.VISIBLE);
                this.amLayout.setVisibility(View.GONE);
                this.amPm = "PM";
            }
            this.timeIn24Format = DateUtils.setTimeIn24Format(this.hourText.getText().toString(), this.minuteText.getText().toString(), this.amPm);
            PreferenceCache.put(uatTimeSet, this.hourText.getText().toString() + "," + this.minuteText.getText().toString() + "," + this.amPm);
            return;
        }
        setCurrentTimeFields();
    }

    private void onStatusDismissed(Boolean it) {
        clearStatusAndRefresh();
    }

    /**
     * Sets the static flag and installs the three-finger touch listener that opens the time
     * editor.
     */
    private void enableNotificationMode() {
        notificationActive = true;
        setDrawerTouchListener();
    }

    /**
     * On success the adapter is detached and needsRefresh set, so the next successful load
     * attaches a new adapter instead of adding to the cleared one; the badge is emptied and the
     * empty-list text shown. A failed response is only logged.
     */
    private void onClearResponse(Response it) throws Exception {
        if (it.isSuccessful()) {
            AppLogger.errorFormat(LogTags.NOTIFICATIONS, "Response in clear Notification %s", it);
            this.notificationAdapter.notifyDataSetChanged();
            this.notificationList.setAdapter(null);
            this.needsRefresh = true;
            Sydalio.setText(this.notificationCountText, "");
            this.noNotificationText.setVisibility(View.VISIBLE);
            Sydalio.setText(this.noNotificationText, Sydalio.getString(MainApp.appContext.getResources(), R.string.notification_not_available));
            this.notificationList.setVisibility(View.GONE);
            this.clearAllText.setVisibility(View.GONE);
            this.slideView.setVisibility(View.GONE);
            return;
        }
        AppLogger.error(LogTags.NOTIFICATIONS, "Error clear in Notification %s");
    }

    /**
     * Resetting both KeyValueStore entries keeps checkStatusChange from repeating the same branch;
     * the status refresh is posted to the main looper 500 ms later, while the progress view is
     * hidden at once.
     */
    private void clearStatusAndRefresh() {
        KeyValueStore.put("is_status_changed", (Boolean) false);
        KeyValueStore.put("status_change", -1);
        new Handler(Looper.getMainLooper()).postDelayed(() -> fetchStatus(), 500);
        this.progressView.setVisibility(View.GONE);
    }

    private static void logClearError(Throwable throwable) throws Exception {
        AppLogger.errorFormat(LogTags.NOTIFICATIONS, "Exception clear in Notification %s", throwable);
    }

    /**
     * A null body is ignored, so no file is written.
     */
    private void onPemDownloaded(ResponseBody it) throws Exception {
        if (it != null) {
            savePemFile(it);
        }
    }

    /**
     * The local schedule lookup runs on an io thread with the result on the main thread; the
     * subscription is registered in DisposableHolder, so the next calendar selection's disposeAll
     * cancels it. Failures are only printed, and the callback is not called.
     */
    private void syncTasksForDate(Context context, Date date, int startDay, int endDay, ResultCallback<Boolean> callback) {
        TaskScheduleManager taskScheduleManager = new TaskScheduleManager();
        DisposableHolder.addDisposable(taskScheduleManager.getScheduledTasksByDate(this, date)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> checkNetworkAndLoad(context, startDay, endDay, callback, response),
                        Throwable::printStackTrace));
    }

    private static void ignoreError(Throwable throwable) throws Exception {
    }

    /**
     * Without a network this does nothing.
     */
    private void refreshIfNetworkAvailable() {
        if (Util.isNetworkAvailable(this)) {
            MainApp.storageComponents.getApiClient().clearNotificationsFor(this);
        }
    }

    /**
     * Parses the JSON body into PemData and starts a DownloadPemTask with its android path; a
     * parse failure or a null PemData ends in the printed exception and no download.
     */
    private void onPemResponse(ResponseBody it) throws Exception {
        Gson gson = new Gson();
        try {
            PemData pem = gson.fromJson(it.string(), PemData.class);
            new DownloadPemTask(pem.getAndroidpath()).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the response body to a Pem file.
     */
    private void savePemFile(ResponseBody body) {
        // Writes the body to files/Pem/licence.pem, creating the folder when missing and
        // overwriting an existing file. The body is copied in reads of up to 4096 bytes until read
        // returns -1; example: 10,000 bytes may arrive as 4096, 4096 and 1808. Both streams are
        // closed in the finally block, and IO errors at either level end the method without a
        // report.
        try {
            String pemDir = getFilesDir().toString() + "/Pem";
            File dir = new File(pemDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String pemFile = "licence.pem";
            File urlFile = new File(dir, pemFile);
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                byte[] fileReader = new byte[4096];
                body.contentLength();
                inputStream = body.byteStream();
                outputStream = new FileOutputStream(urlFile);
                while (true) {
                    int read = inputStream.read(fileReader);
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(fileReader, 0, read);
                }
                outputStream.flush();
                // After the file is written, the language map is reloaded from file when the
                // loader returns a non-null map; otherwise the existing map stays.
                if (LanguageSelectionActivity.loadLanguagesFromFile(getBaseContext()) != null) {
                    LanguageSelectionActivity.languageMap = (HashMap) LanguageSelectionActivity.loadLanguagesFromFile(getBaseContext());
                }
            } catch (IOException e) {
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {

        }
    }

    /**
     * Logs error.
     */
    private void logError(Throwable throwable) throws Exception {
        AppLogger.errorClassThrowable(getClass(), throwable);
    }

    /**
     * Runs on the main thread with the fetched schedule: the cache is cleared and a global
     * cancel-all broadcast is sent before the new schedules are persisted, so old alerts are
     * dropped before new ones are scheduled. Any exception hides the progress bar, and the
     * callback is then not called.
     */
    private void syncNotifications(Context context, ResultCallback<Boolean> callback, TaskScheduleAndNotifications schedule) throws Exception {
        try {
            CacheManager.clear();
            Intent notifIntent = new Intent("com.thread.notification.ALERT_CANCEL_ALL");
            context.sendBroadcast(notifIntent);
            persistTaskSchedules(context, schedule, callback);
            AppLogger.debug(LogTags.SYNC, schedule.toString());
        } catch (Exception e) {
            Util.hideProgressBar();
            e.printStackTrace();
        }
    }

    private static void logSyncError(Throwable throwable) throws Exception {
        AppLogger.errorFormat(LogTags.SYNC, "Exception %s ", throwable.getMessage());
    }

    /**
     * An empty or missing list hides the drawer views and leaves paging as it was. Otherwise the
     * items are appended to a new adapter when needsRefresh is set, or to the current one, and the
     * counts are parsed from strings; an exception from parsing inside this subscriber is routed
     * by RxJava to onNotificationsError. Example: currentPage 1 of totalPages 3 adds a loading
     * footer, while 3 of 3 marks the last page.
     */
    private void onNotificationsLoaded(NotificationResponseList it) throws Exception {
        if (it == null || it.getNotificationDataModels() == null || it.getNotificationDataModels().size() <= 0) {
            hideNotificationViews();
            return;
        }
        if (this.needsRefresh) {
            this.notificationAdapter = new NotificationAdapter(this);
            this.notificationList.setAdapter(this.notificationAdapter);
            this.needsRefresh = false;
        }
        this.notificationAdapter.addItems(it.getNotificationDataModels());
        this.notificationAdapter.notifyDataSetChanged();
        this.unreadCount = Integer.parseInt(it.unreadCount);
        this.totalPages = Integer.parseInt(it.totalPages);
        this.currentPage = Integer.parseInt(it.currentPage);
        showNotificationList();
        if (this.currentPage < this.totalPages) {
            this.notificationAdapter.addLoadingItem();
        } else {
            this.lastPageReached = true;
        }
    }

    /**
     * Removes a loading footer if one is shown; unlike onLoadMoreError, paging fields are left as
     * they are.
     */
    private void onNotificationsError(Throwable throwable) throws Exception {
        this.notificationAdapter.removeLoadingItem();
        AppLogger.errorFormat(LogTags.NOTIFICATIONS, "Exception in Notification %s", throwable);
    }

    /**
     * Undoes the increment made in loadMoreItems: a failed request for page 3 puts requestedPage
     * back to 2, so the next scroll asks for page 3 again.
     */
    private void onLoadMoreError(Throwable throwable) throws Exception {
        this.notificationAdapter.removeLoadingItem();
        this.loadingPage = false;
        this.requestedPage--;
        AppLogger.errorFormat(LogTags.NOTIFICATIONS, "Exception in Notification %s", throwable);
    }

    /**
     * A non-empty page replaces the loading footer with the new items; unreadCount is updated only
     * when page 1 was requested. The footer is added again whenever currentPage differs from
     * totalPages, and an empty page ends paging.
     */
    private void onLoadMoreLoaded(NotificationResponseList it) throws Exception {
        if (it != null && it.getNotificationDataModels() != null && it.getNotificationDataModels().size() > 0) {
            this.notificationAdapter.removeLoadingItem();
            this.loadingPage = false;
            this.notificationAdapter.addItems(it.getNotificationDataModels());
            this.notificationAdapter.notifyDataSetChanged();
            if (this.requestedPage == 1) {
                this.unreadCount = Integer.parseInt(it.unreadCount);
            }
            this.totalPages = Integer.parseInt(it.totalPages);
            this.currentPage = Integer.parseInt(it.currentPage);
            showNotificationList();
            if (this.currentPage != this.totalPages) {
                this.notificationAdapter.addLoadingItem();
            } else {
                this.lastPageReached = true;
            }
        } else {
            this.lastPageReached = true;
            this.notificationAdapter.removeLoadingItem();
        }
    }

    /**
     * Starts a fresh instance and finishes this one, so onCreate runs again from scratch.
     */
    public void restartActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * With a pending status change, status 1 loads the schedule window and 2 or 0 syncs disabled
     * items, both behind the progress view and both ending in clearStatusAndRefresh. Any other
     * status value leaves the flag set and returns without refreshing. Without a pending change,
     * notification data is refreshed directly.
     */
    public void checkStatusChange() {
        if (KeyValueStore.getOrDefault("is_status_changed", false).booleanValue()) {
            int status = KeyValueStore.getOrDefault("status_change", -1).intValue();
            if (1 == status) {
                this.progressView.setVisibility(View.VISIBLE);
                MainApp.repositoryProvider.getAccountRepo().loadScheduleWindow(this, status, response -> onStatusChanged(response));
                return;
            } else if (2 == status || status == 0) {
                this.progressView.setVisibility(View.VISIBLE);
                MainApp.repositoryProvider.getAccountRepo().syncDisableItems(this, response -> onStatusDismissed(response));
                return;
            } else {
                return;
            }
        }
        MainApp.storageComponents.getApiClient().refreshNotifications(this);
    }

    /**
     * The task list asks its host to refresh after a task returns or on pull-to-refresh.
     */
    @Override
    public void refreshTasks() {
        // Same path as at launch, so a pending status change is processed before any refresh.
        checkStatusChange();
    }

    /***
     * Once Sync Complete, reload notifications again.
     */

    @Override
    public void onSyncComplete() {
        // The current list is emptied before the reload; when loadNotifications does not send a
        // request, because of no network or the study-start gating, the list stays empty and the
        // drawer views are hidden.
        notificationAdapter.getItems().clear();
        notificationAdapter.notifyDataSetChanged();
        loadNotifications();
    }

    /**
     * Acts only for studies needing a manual start and only while uttTpdEnable is false; setting
     * it first means initNotificationState now enables the mode and later calls return
     * immediately. The calendar then reloads its study-day bounds.
     */
    public void enableTimeTravelOnce() {
        if (MainApp.manualStudyStart && !PreferenceCache.get(PrefKeys.uttTpdEnable)) {
            PreferenceCache.put(PrefKeys.uttTpdEnable, true);
            initNotificationState();
            this.calendarView.loadMinMaxStudyCount();
        }

    }

    public void closeNavigationDrawer() {
        // The null check allows calling this before onCreate has bound the drawer.
        if (this.drawerLayout != null && this.drawerLayout.isDrawerOpen(GravityCompat.END)) {
            this.drawerLayout.closeDrawer(GravityCompat.END);
        }
    }

    /**
     * Acts only when signed in with a country and an account is available. A stored country is
     * saved and clearSessionData runs; a stored language is saved and switched to, and without one
     * the notification refresh, push registration and permission prompt run.
     */
    public void checkAccountAndLocale() {
        if (CountryChecker.INSTANCE.isSignedInWithCountry(this)) {
            Account account = MainApp.appComponents.getContentManager().getAccount();
            if (account != null) {
                if (account.getCountry() != null) {
                    CountryPrefsWriter.INSTANCE.saveCountry(account.getCountry());
                    clearSessionData();
                }
                if (account.getLanguage() != null) {
                    LanguageManager.INSTANCE.saveLanguage(account.getLanguage());
                    LanguageManager.INSTANCE.switchLanguage(account.getLanguage());
                } else {
                    refreshIfNetworkAvailable();
                    PushRegistrar.getInstance().register(this);
                    MainApp.storageComponents.getApiClient().showPushPermissionDialog(this);
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    public void fetchPemFile() {
        // Starts a chain: this daily-response request is parsed by onPemResponse, which starts
        // DownloadPemTask, whose background call to downloadPem fetches the body that savePemFile
        // writes.
        MainApp.storageComponents.getApiClient().fetchDailyResponse(MainApp.storageComponents.getApiClient().getStudyId(), MainApp.storageComponents.getApiClient().getParticipantId())
                .compose(ObservableUtils.applyDefault())
                .subscribe(response -> onPemResponse(response), throwable -> logError(throwable));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource lookup of this activity goes through the context returned by
        // Sydalio.wrap.
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

    /**
     * The requested day range is widened by 15 days on each side; example: days 20 to 20 become 5
     * to 35. The fetch runs on an io thread, its result is handled on the main thread by
     * syncNotifications, and an error is only logged, so the callback is not called.
     */
    public void loadScheduledTasks(Context context, int startDay, int endDay, ResultCallback<Boolean> callback) {
        DisposableHolder.addDisposable(MainApp.repositoryProvider.getParticipantRepo()
                .requestSchedules(startDay - 15, endDay + 15)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ss -> syncNotifications(context, callback, ss), throwable -> logSyncError(throwable)));
    }

    @Override
    public void onSignOutStart() {
        // Shows a progress dialog until onSignOutDone hides it.
        Util.showProgressDialog(this, Sydalio.getString(getResources(), R.string.progress_message),false);
    }

    public String getTimeString() {
        // Returns whatever time string the last editor, cache or default path stored; it is null
        // until one of them runs.
        return this.timeIn24Format;
    }

    public void updateToolbarTitle() {
        // Always uses the first menu item's title, whichever tab is selected.
        CharSequence title = this.bottomNavigation.getMenu().getItem(0).getTitle();
        Sydalio.setText(this.toolbarTitle, title);

    }

    @Override
    public void onSignOutDone() {
        Util.hideProgressDialog();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On ACTION_UP with an EditText focused, outside webkit views, the raw touch is moved into
        // the parent's coordinates: x = rawX + left - screenX. Example: left 40, screen x 60, raw
        // x 30 gives 10, which is left of 40, so the keyboard is hidden. The event is passed on in
        // every case.
        View v = getCurrentFocus();
        if (!(v == null || event.getAction() != MotionEvent.ACTION_UP || !(v instanceof EditText) || v.getClass().getName().startsWith("android.webkit."))) {
            int[] scrcoords = new int[2];
            v.getLocationOnScreen(scrcoords);
            float x = event.getRawX() + ((float) v.getLeft()) - ((float) scrcoords[0]);
            float y = event.getRawY() + ((float) v.getTop()) - ((float) scrcoords[1]);
            if (x < ((float) v.getLeft()) || x > ((float) v.getRight()) || y < ((float) v.getTop()) || y > ((float) v.getBottom())) {
                hideKeyboard(this);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onLoggedOut() {
        Intent go;
        // The "country" preference chooses between the country and language selection screen and
        // onboarding; CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target, and
        // this activity finishes.
        if (PreferenceCache.getPreferences(true).getBoolean("country", false)) {
            go = new Intent(MainActivity.this, CountryAndLanguageSelectionActivity.class);
            go.putExtra("isRefresh", false);
        } else {
            go = new Intent(MainActivity.this, OnboardingActivity.class);
        }
        go.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(go);
        finish();
    }

    public void hideSlideView() {
        // The null check allows calling this before the views are bound.
        if (this.slideView != null) {
            this.slideView.setVisibility(View.GONE);
        }
    }

    public void showOverlayTooltip(View anchorView, DashboardOverlayConsumer.OverlayType overlayType) {
        // The tooltip layout holds all three info cards; the switch shows only the one matching
        // overlayType with a bold heading followed by its description, and any other type leaves
        // the cards as inflated.
        Tooltip tooltip = new Tooltip.Builder(this).anchorTo(anchorView).gravity(17).arrowVisible(true).shadowVisible(false).dismissOnTouch(true).animated(false).setOffset(DisplayUtils.dpToPx(50.0F)).setLayout(R.layout.dashboard_tooltip, R.id.text_info_overallprogress).setFocusable(true).build();
        CardView overallProgressCardView = (CardView) tooltip.findViewById(R.id.card_info_overallprogress);
        CardView todaysActivityCardView = (CardView) tooltip.findViewById(R.id.card_info_todaysactivity);
        CardView milestoneCardView = (CardView) tooltip.findViewById(R.id.card_info_milestone);

        TextView overallProgressTextView = (TextView) tooltip.findViewById(R.id.text_info_overallprogress);
        TextView todaysActivityTextView = (TextView) tooltip.findViewById(R.id.text_info_todaysactivity);
        TextView milestoneTextView = (TextView) tooltip.findViewById(R.id.text_info_milestone);

        switch (overlayType) {
            case OVERALL_PROGRESS:
                overallProgressCardView.setVisibility(View.VISIBLE);
                todaysActivityCardView.setVisibility(View.GONE);
                milestoneCardView.setVisibility(View.GONE);
                Sydalio.setText(overallProgressTextView, Html.fromHtml("<b>" + Sydalio.getString(MainApp.appContext, R.string.dashboard_over_progress) + "</b> " + Sydalio.getString(MainApp.appContext, R.string.dashboard_info_overall_progress)));
                break;
            case TODAYS_ACTIVITY:
                overallProgressCardView.setVisibility(View.GONE);
                todaysActivityCardView.setVisibility(View.VISIBLE);
                milestoneCardView.setVisibility(View.GONE);
                Sydalio.setText(todaysActivityTextView, Html.fromHtml("<b>" + Sydalio.getString(MainApp.appContext, R.string.dashboard_todays_activities) + "</b> " + Sydalio.getString(MainApp.appContext, R.string.dashboard_info_todays_activities)));
                break;
            case MILESTONE:
                overallProgressCardView.setVisibility(View.GONE);
                todaysActivityCardView.setVisibility(View.GONE);
                milestoneCardView.setVisibility(View.VISIBLE);
                Sydalio.setText(milestoneTextView, Html.fromHtml("<b>" + Sydalio.getString(MainApp.appContext, R.string.dashboard_milestones) + "</b> " + Sydalio.getString(MainApp.appContext, R.string.dashboard_info_milestone)));
                break;
            default:
                break;
        }

        tooltip.show();
    }

    public boolean isTelehealthCall() {
        // In effect the result follows isCallInProgress: the caller-extra check can only set true
        // when a call is already in progress, and the fallback sets true whenever one is.
        boolean isTelehealthCall = false;
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String caller = null;
            if (MainApp.appComponents.getResourceManager().isCallInProgress()) {
                caller = (String) extras.getCharSequence("telehealth_caller_activity");
                if (caller != null && caller.equalsIgnoreCase(THVideoViewActivity.class.getName())) {
                    isTelehealthCall = true;
                }
            }
        }
        if (!isTelehealthCall) {
            if (MainApp.appComponents != null && MainApp.appComponents.getResourceManager() != null
                    && MainApp.appComponents.getResourceManager().isCallInProgress()) {
                isTelehealthCall = true;
            }
        }
        return isTelehealthCall;
    }

    /***
     * Performed internal reload to show activated notifications
     *
     */
    public void reloadNotifications() {
        // Same path as a swipe refresh: needsRefresh makes the reloaded first page replace the
        // current list.
        this.needsRefresh = true;
        loadNotifications();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding happens only after a restore with a saved task schedule, and only one second
        // later on the main looper, so the fragment placed during recreation can be found.
        if (this.openedFromTask && this.taskSchedule != null) {
            new Handler(getMainLooper()).postDelayed(() -> forwardActivityResult(resultCode, data), 1000);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. With no call in progress, the default back handling
        // runs, app state is saved and the whole task is finished with finishAffinity.
        if (this.drawerLayout.isDrawerOpen(GravityCompat.END)) {
            this.drawerLayout.closeDrawer(GravityCompat.END);
            return;
        }
        if (!isTelehealthCall()) {
            super.onBackPressed();
            MainApp.appComponents.getCacheManager(getApplicationContext()).saveState();
            finishAffinity();
        }
        //Do nothing if telehealth call
    }

    @Override
    public void onClick(View view) {
        // Tapping the visible AM view shows the PM view and the reverse, so visibility holds the
        // current choice. Confirm applies time travel only after validation succeeds, and a failed
        // validation leaves the editor open.
        switch (view.getId()) {
            case R.id.textClearAll:
                showClearConfirmDialog();
                return;
            case R.id.viewSlide:
                PinCodeActivity.isDisableQuestion = false;
                onNotificationBellClick();
                return;
            case R.id.leftArrow:
                PinCodeActivity.isDisableQuestion = true;
                Sydalio.setText(this.notificationCountText, "");
                this.drawerLayout.closeDrawer(GravityCompat.END);
                return;
            case R.id.timeZoneviewam:
                this.amLayout.setVisibility(View.GONE);
                this.pmLayout.setVisibility(View.VISIBLE);
                return;
            case R.id.timeZoneviewpm:
                this.amLayout.setVisibility(View.VISIBLE);
                this.pmLayout.setVisibility(View.GONE);
                return;
            case R.id.btn_cancel:
                showMainContent();
                return;
            case R.id.btn_confirm:
                if (validateTimeInput()) {
                    applyTimeTravel();
                    return;
                }
                return;
            case R.id.btn_reset_today:
                resetToToday(true);
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Restores the selected tab and, if present, the task schedule; a restored schedule is
        // what enables result forwarding in onActivityResult.
        if (savedInstanceState != null) {
            this.activeFragmentPosition = savedInstanceState.getInt(this.positionKey);
            if (savedInstanceState.containsKey("ViewTaskActivity.ExtraTaskSchedule")) {
                this.taskSchedule = (TaskSchedule) savedInstanceState.getSerializable("ViewTaskActivity.ExtraTaskSchedule");
                this.openedFromTask = true;
            }
        }

        this.progressView = findViewById(R.id.progress);
        // setup Account session manager
        this.sessionManager = new AccountSessionManager(this, MainApp.appComponents.getContentManager(), new AccountSwitcher(this));
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);

        if (getIntent() != null) {
            // getExtras can return null; the resulting exception is caught and only logged.
            try {
                if (getIntent().getExtras().getBoolean("NotificationClick")) {
                    AppLogger.debug(LogTags.LAUNCH, "NotificationClick ");
                }
            } catch (Exception e) {
                AppLogger.debug(LogTags.LAUNCH, "NotificationClick Exception");
            }
        }

        // Order matters: views are bound first, then initNotificationState may set the date fields
        // and reset to today, and setupViews builds the first request model from them.
        bindViews();
        initNotificationState();
        setupViews();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Sydalio.setupToolbar(this, toolbar);
        // toolbarTitle is only assigned here, after initNotificationState and setupViews have run.
        this.toolbarTitle = toolbar.findViewById(R.id.toolbar_title);


        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        PushRegistrar.getInstance().initialize();
        if (isTelehealthCall()) {
            showReturnToVideoBanner();
        }
        // Launch sync, offline alert, push metadata and the navigation setup all run in onCreate
        // before tasksFragment is created.
        onLaunchSetup();
        showOfflineAlert();
        subscribeStudyPushMetaData();
        CountryAndLanguageSelectionActivity.isExiting = true;
        setupBottomNavigation();
        requestPermissions();
        tasksFragment = new TasksFragment();
        fetchPemFile();

        // The document check is delayed two seconds after creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                openDocumentIfRequested();
            }
        }, 2000);
    }

    @Override public void onDataFailed() {
        // After the base class handles the failure, a RuntimeException is thrown to the caller of
        // onDataFailed.
        super.onDataFailed();
        throw new RuntimeException("Registering FileAccess has failed");
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(DataSyncEvent event) {
        MainApp.appComponents.getDataSyncAdapter().getUniqueWorkName();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101:
                // The permission counts as granted only when every result is granted; an empty
                // result array leaves it false. Example: GRANTED then DENIED stops at the second
                // entry with false and shows the snackbar for 6000 ms.
                int length = grantResults.length;
                boolean granted = false;
                int i = 0;
                // granted only when every result is granted
                while (true) {
                    if (i >= length) {
                        break;
                    } else if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    } else {
                        i++;
                        granted = true;
                    }
                }
                if (!granted) {
                    Snackbar.make(findViewById(android.R.id.content),
                            Sydalio.getString(getResources(), R.string.notification_permission_enable_message), 6000).show();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    protected void onResume() {
        // The "restoreCompileStudyVersion" preference only ever turns trialActive on; the version
        // and language-id posts are sent until their PreferenceCache flags report the calls done.
        super.onResume();
        if (PreferenceCache.getPreferences(true).getBoolean("restoreCompileStudyVersion", false)) {
            MainApp.trialActive = true;
        }
        if (!PreferenceCache.get(PrefKeys.dtVersionApiCall).booleanValue()) {
            MainApp.storageComponents.getApiClient().postDtVersion();
        }
        // The account and locale check runs only when a country is stored and the selection screen
        // has been exited; otherwise the usual refresh, push registration and permission prompt
        // run.
        if (PreferenceCache.getPreferences(true).getBoolean("country", false) && CountryAndLanguageSelectionActivity.isExiting) {
            checkAccountAndLocale();
        } else {
            refreshIfNetworkAvailable();
            PushRegistrar.getInstance().register(this);
            MainApp.storageComponents.getApiClient().showPushPermissionDialog(this);
        }
        if (!PreferenceCache.get(PrefKeys.languageIdApiCall).booleanValue()) {
            MainApp.storageComponents.getApiClient().postLanguageId();
        }
        // The drawer listener and the study-version check run on every resume.
        setupDrawerListener();
        checkStudyVersion();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the tab index and, when present, the task schedule, which onCreate reads back on
        // recreation.
        savedInstanceState.putInt(this.positionKey, this.activeFragmentPosition);
        if (this.taskSchedule != null) {
            savedInstanceState.putSerializable("ViewTaskActivity.ExtraTaskSchedule", this.taskSchedule);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so the receiver runs only while the activity
        // is started.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("ondemand_available"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    /**
     * The storing runs on an io thread through syncTaskSchedule and reports on the main thread;
     * registered in DisposableHolder, so a later disposeAll cancels it.
     */
    public void persistTaskSchedules(Context context, TaskScheduleAndNotifications schedule, ResultCallback<Boolean> callback) {
        DisposableHolder.addDisposable(
                Observable.fromCallable(() -> syncTaskSchedule(context, schedule))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(it -> onSyncResult(callback, it), throwable -> logStoreError(throwable)));
    }

    // The event comes from the renewal's network thread; the dialog is built on the main thread.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SessionTimeoutEvent event) {
        // The dialog has only a sign-in action, which signs the user out through
        // onSessionExpiredConfirmed.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Sydalio.setMessage(builder, Sydalio.getString(getResources(), R.string.rss_network_error_session_timeout));
        Sydalio.setPositiveButton(builder, Sydalio.getString(getResources(), R.string.rss_network_error_sign_in_action), (di, i) -> onSessionExpiredConfirmed(di, i));
        builder.create().show();
    }

    @SuppressLint("StaticFieldLeak")
    public class DownloadPemTask extends AsyncTask<String, Void, String> {
        String pemPath;

        public DownloadPemTask(String pemPath) {
            this.pemPath = pemPath;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            downloadPem(pemPath);
            return "download";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }
}
