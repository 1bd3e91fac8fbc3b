/*
 * Shows the home list of scheduled tasks, starts the screen for a chosen task and hands the
 * returned result to the presenter. A TaskSchedulePresenter made in onViewCreated drives the
 * screen through the TaskScheduleView methods here: showItems fills a MultiTypeAdapter,
 * showLoading and hideLoading toggle an overlay, and showVisitStatus swaps a visit banner into
 * thContainer. openTask keeps the chosen schedule in currentSchedule and starts a screen for a
 * request code, and onActivityResult reports the result against that schedule. A preference flag
 * turns on a time-travel calendar mode that adds calendar row types and routes date picks to the
 * presenter. Static fields and static handlers forward to whichever presenter the newest view
 * created, EventBus delivery runs between onStart and onStop, and onDestroyView releases
 * subscriptions.
 */
package com.thread.TURBO.ui.fragment.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.bridge.body.SurveyBody;
import com.thread.TURBO.dailysummary.CompletionSummary;
import com.thread.TURBO.datasync.adapter.DataSyncAdapter;
import com.thread.TURBO.model.OnDemandStatusResponseModel;
import com.thread.TURBO.model.Profile;
import com.thread.TURBO.model.RemoteNotificationModel;
import com.thread.TURBO.model.THVideoData;
import com.thread.TURBO.model.TaskModel;
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse;
import com.thread.TURBO.model.TeleHealthSessionResponse;
import com.thread.TURBO.repositories.TeleHealthRepository;
import com.thread.TURBO.task.SurveyTask;
import com.thread.TURBO.task.TeleHealthTask;
import com.thread.TURBO.task_schedule.TaskSchedule;
import com.thread.TURBO.task_schedule.TaskScheduleManager;
import com.thread.TURBO.ui.GpskinActivity;
import com.thread.TURBO.ui.MainActivity;
import com.thread.TURBO.ui.SkinTrackerActivity;
import com.thread.TURBO.ui.SpirometerActivity;
import com.thread.TURBO.ui.SurveyTaskActivity;
import com.thread.TURBO.ui.THVideoViewActivity;
import com.thread.TURBO.ui.TargetLesionActivity;
import com.thread.TURBO.ui.TeleHealthActivity;
import com.thread.TURBO.ui.iHealthActivity;
import com.thread.TURBO.ui.visit.UnPlannedVisitView;
import com.thread.TURBO.ui.visit.VisitView;
import com.thread.TURBO.ui.visit.participant.ParticipantCallVisitView;
import com.thread.TURBO.ui.visit.participant.ParticipantHomeVisitView;
import com.thread.TURBO.ui.visit.participant.ParticipantOfficeVisitBeforeCallView;
import com.thread.TURBO.ui.visit.participant.ParticipantOfficeVisitJoinCallView;
import com.thread.TURBO.ui.visit.participant.ParticipantTHBeforeCallView;
import com.thread.TURBO.ui.visit.participant.ParticipantTHJoinCallScheduleView;
import com.thread.TURBO.ui.visit.participant.ParticipantTHJoinCallView;
import com.thread.TURBO.ui.visit.participant.ParticipantTHMissedCallView;
import com.thread.TURBO.ui.visit.participant.ParticipantTHTimeOfCallView;
import com.thread.TURBO.ui.visit.site_team.SiteTeamHomeVisitView;
import com.thread.TURBO.ui.visit.site_team.SiteTeamOfficeVisitView;
import com.thread.TURBO.ui.visit.site_team.SiteTeamPhoneCallView;
import com.thread.TURBO.ui.visit.site_team.SiteTeamTHMissedCallView;
import com.thread.TURBO.ui.visit.site_team.SiteTeamTHTimeOfCallView;
import com.thread.TURBO.ui.visit.site_team.SiteTeamVideoCallView;
import com.thread.TURBO.utils.DateUtils;
import com.thread.TURBO.utils.Util;

import base.BaseFragment;

import app.ui.adapter.MultiTypeAdapter;

import app.schedule.ui.CalendarItemAdapter;
import app.schedule.ui.GoBackAdapter;
import app.schedule.ui.RoundBottomAdapter;
import app.schedule.ui.ScheduleAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import app.study3.DisposableHolder;
import app.study3.StudySession;

import app.network.ApiCallback;
import callbacks.TasksController;
import oc.TaskHost;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;
import org.talberia.backbone.model.SchedulesAndTasksModel;
import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.task.Task;
import org.talberia.backbone.ui.PinCodeActivity;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.utils.ObservableUtils;

import app.session.CacheKey;
import app.session.PrefKeys;
import app.session.PreferenceCache;

import rx.Subscription;
import rx.functions.Action1;

import events.ProfileUpdateEvent;
import events.TaskScheduleUpdateEvent;

import app.schedule.TaskSchedulePresenter;
import app.schedule.TaskScheduleView;
import app.schedule.TasksPresenter;

import io.reactivex.Single;

import applogger.AppLogger;
import applogger.LogTags;

import io.reactivex.disposables.CompositeDisposable;

import app.ui.item.RecyclerItem;

import app.summary.DailySummary;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

/**
 * Home task list screen. The presenter pushes items, loading state and visit status into it, and
 * calendar picks arrive through TasksController. The static fields let the static handlers
 * below reach the current view.
 */
public class TasksFragment extends BaseFragment implements TaskScheduleView, TasksController
{
    /**
     * Header row; showHeaderMessage looks up its message TextView on each call.
     */
    @BindView(R.id.itemHeader)
    RelativeLayout itemHeader;

    /**
     * Holds the current visit banner. showVisitStatus and showUnplannedVisitView clear it before
     * adding a view, so after either call it holds at most one banner.
     */
    @BindView(R.id.thContainer)
    FrameLayout thContainer;
    /**
     * Hidden each time a view is created in onViewCreated.
     */
    @BindView(R.id.calendarViewContainer)
    FrameLayout calendarViewContainer;
    /**
     * Tap stream of the schedule row type, which ends in presenter.startTask. unsubscribeAll
     * releases it when the view is destroyed.
     */
    private Subscription scheduleSubscription;
    View rootView;
    /**
     * This field and the next two are set only when the time-travel calendar flag is on, and they
     * come from the calendar and go-back row adapters.
     */
    private Subscription dateSubscription;
    private Subscription summarySubscription;
    private Subscription completionSubscription;
    /**
     * onViewCreated makes a new one for each view and getDisposables hands it to the presenter.
     * onDestroyView disposes it.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * Copied from the task's activityAllow flag each time startSurveyTask runs.
     */
    public boolean activityAllowed;

    // -------- UPDATES for Calendar---------

    public static RecyclerView recyclerView;
    /**
     * Static so the static handlers can reach it. Each onViewCreated call replaces it with a presenter
     * attached to the newest fragment, so it is non-null only after onViewCreated has run.
     */
    public static TasksPresenter presenter;
    /**
     * Static so the static code can reach it. Each new view replaces it, and updateDateLabel
     * writes the visible date into it.
     */
    public static TextView dateView;
    /**
     * The host activity. onCreateView casts it, so the activity must implement TaskHost.
     * refreshTasks is called on a pull-to-refresh, on a remote notification and on results that no
     * branch of onActivityResult handles.
     */
    private static TaskHost taskHost;
    /**
     * Overlay stacked above the list, shown by showLoading and hidden by hideLoading.
     */
    private View progressView;
    /**
     * The schedule that later results are saved against.
     */
    public TaskSchedule currentSchedule;
    /**
     * Row delegate for schedule items. showItems always registers it, and registers it first.
     */
    private ScheduleAdapter scheduleEvents;
    /**
     * Calendar row delegate that emits picked dates and selection states. It exists only in
     * time-travel calendar mode.
     */
    private CalendarItemAdapter dailySummaryHelper;
    /**
     * Go-back row delegate whose states reach presenter.onCalendarShown. It exists only in
     * time-travel calendar mode.
     */
    private GoBackAdapter completionEvents;

    /**
     * Profile label. onResume makes it visible only when time travel is allowed.
     */
    @BindView(R.id.tvName)
    TextView tvName;

    /**
     * showItems builds it on the first call, and later calls only swap the items. It is reset to
     * null when the view is destroyed.
     */
    private MultiTypeAdapter taskAdapter;
    /**
     * Pull-to-refresh wrapper; onRefreshRequested handles the gesture.
     */
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeToRefresh;

    /**
     * Maps a banner layout id to the view that renders that visit status. It stays null unless
     * both telehealth checks in initVisitViews pass.
     */
    private Map<Integer, VisitView> visitViews;
    /**
     * Subscriptions to the call subjects of the visit views, released in unsubscribeAll.
     */
    private final List<Subscription> activeSubscriptions = new ArrayList<>();
    /**
     * Empty until the unplanned-visit request succeeds. An empty value means no unplanned banner
     * is shown.
     */
    private String unplannedVisitText = "";
    /**
     * Repository used for the unplanned-visit request.
     */
    TeleHealthRepository pendingRequest;

    /**
     * ************************************************************
     * Public Methods
     * ************************************************************
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                            ViewGroup container,
                            Bundle savedInstanceState)
    {
        // Wrap the view injected by the fragment so that we can add the progress bar view
        FrameLayout rootView = new FrameLayout(container.getContext());
        // attachToRoot is false so the wrapper frame becomes the parent. The layout is added
        // first, so the progress overlay added later is drawn above it.
        ViewGroup fragment = (ViewGroup) inflater.inflate(R.layout.fragment_activities, container, false);
        rootView.addView(fragment);

        // add the network progress bar wrapper
        taskHost = (TaskHost) getActivity();

        // Starts hidden.
        progressView = inflater.inflate(R.layout.progress, container, false);
        progressView.setVisibility(View.GONE);

        // A FrameLayout draws later children on top, so the overlay covers the list while it is
        // visible.
        rootView.addView(progressView);

        // The request starts before onViewCreated has run. With no network the text stays empty
        // and no unplanned banner appears.
        if (Util.isNetworkAvailable(requireContext()))
        {
            requestUnplannedVisit();
        }
        // The wrapper is what onViewCreated receives as its view. ButterKnife still finds ids
        // inside the inflated child.
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Must run before any @BindView field is used, such as calendarViewContainer and
        // swipeToRefresh just below.
        ButterKnife.bind(this, view);

        rootView = view;
        calendarViewContainer.setVisibility(View.GONE);

        // Builds the visit banners before the check below, so showUnplannedVisitView finds a map
        // entry. If the request has already returned, the unplanned view is built with the fetched
        // text.
        initVisitViews();

        // The text is non-empty here only if the request started in onCreateView has already returned.
        if (!unplannedVisitText.isEmpty())
        {
            showUnplannedVisitView();
        }


        // Sets the colour of the refresh spinner.
        swipeToRefresh.setColorSchemeResources(R.color.colorAccent);
        // A new set for each view, because onDestroyView disposed the previous one, and a disposed
        // CompositeDisposable disposes anything added to it later.
        compositeDisposable = new CompositeDisposable();
        // From here on, every static handler below forwards to this presenter.
        presenter = new TaskSchedulePresenter(getContext());
        presenter.setView(this);
        dateView = view.findViewById(R.id.tvDate);

        // Static field, overwritten by each new view.
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));

        ((MainActivity) requireActivity()).reloadNotifications();

        // A new delegate for each view. A tap emits the schedule, handleScheduleUpdate passes it
        // to presenter.startTask, and the task is opened from there.
        scheduleEvents = new ScheduleAdapter();
        scheduleSubscription = scheduleEvents.getCompletionSubject().subscribe(schedule ->
                handleScheduleUpdate(schedule));
        // A sync is started only when the device is online and a study start date is stored.
        if (Util.isNetworkAvailable(requireContext()))
        {
            if (PreferenceCache.get(PrefKeys.startDateLong) != null)
            {
                StudySession session = MainApp.appComponents.getResourceManager();
                CacheKey<Long> startDateLongKey = PrefKeys.startDateLong;
                // Number of days between the stored start time and now, as DateUtils.getDays
                // counts them.
                long daysDifference = DateUtils.getDays((Long) PreferenceCache.get(startDateLongKey), (long) System.currentTimeMillis());
                long trialPeriod = MainApp.appComponents.getResourceManager().getTrialPeriod();

                /*Trail reload and after trail update flag API calls*/
                if (daysDifference > trialPeriod || MainApp.trialActive)
                {
                    // The blocking dialog stays up until the sync callback reaches
                    // hideScheduleLoading.
                    Util.showScheduleProgressDialog(getActivity(), Sydalio.getString(getResources(), R.string.progress_message), false);
                    // Example: with a trial period of 14 and 20 days since the start, this branch
                    // runs. It also runs at any day count once MainApp.trialActive is true.
                    presenter.syncData(flag -> hideScheduleLoading(flag));
                }
                else if (session.getParticipant().getStartDate() == 0 && !MainApp.participantTriggerDay0Activated)
                {
                    // Second case: the participant has no start date (0) and the day-0 trigger has
                    // not fired. The sync runs without a dialog and reloads the list afterwards.
                    presenter.syncData(flag -> refreshHomeAfterLoad(flag));
                }
            }
        }

        // The same preference also decides, in showItems, whether the calendar row types are
        // registered.
        boolean isEnableCalendarV2 = (Boolean) PreferenceCache.get(PrefKeys.isUatTimeTraveling);
        if (isEnableCalendarV2)
        {
            // -------------- UPDATES Calendar  -----------
            this.dailySummaryHelper = new CalendarItemAdapter();
            // Both calendar delegates are made before they are subscribed below, and showItems
            // registers them later.
            this.completionEvents = new GoBackAdapter();

            // A picked date goes to presenter.onDateSelected.
            dateSubscription = dailySummaryHelper.getDateSubject().subscribe(date ->
                    onDateChangedEvent(date));
            // A calendar selection state goes to presenter.onSessionUpdated.
            summarySubscription = dailySummaryHelper.getSelectionSubject().subscribe(selectionState ->
                    handleDailySummary(selectionState));
            // A go-back state goes to presenter.onCalendarShown.
            completionSubscription = completionEvents.getBackSubject().subscribe(state ->
                    handleCompletionEvent(state));
        }
        swipeToRefresh.setOnRefreshListener(this::onRefreshRequested);
        // Runs for every new view. A true status can start another sync through
        // handleOnDemandStatus.
        fetchOnDemandStatus();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Events are delivered only while the fragment is started. Each start registers again,
        // matched by the unregister in onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Unregisters so a stopped fragment gets no events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Compare local Completion date with server Completion date,
        // if there is a mismatch show loader.
        if (Util.isNetworkAvailable(this.getContext()))
        {
            // Refreshes the server task instances on each resume when online.
            MainApp.storageComponents.getApiClient().fetchTaskInstances(getContext());
            // Completed tasks are read on the io thread, and the check runs on the main thread
            // because it may show a dialog. The disposable goes to DisposableHolder rather than
            // the fragment's set.
            DisposableHolder.addDisposable(new TaskScheduleManager().getCompletedTasksByDate(this.getContext())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(list -> this.checkDailySummaryMismatch(list), throwable -> logCompletedTasksError(throwable)));
        }
        if (MainApp.appComponents.getResourceManager().isTimetravelAllowed())
        {
            tvName.setVisibility(View.VISIBLE);
            // Fills the profile label before the date label is refreshed.
            updateProfileLabel();
        }

        updateDateLabel();
        // Runs on every resume, including the return from a task screen.
        presenter.reloadSchedules();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Releases the schedule-row and visit-view subscriptions of the view being destroyed.
        unsubscribeAll();
        // The adapter holds delegates bound to this view, so the next view builds a new one.
        taskAdapter = null;

        // Null when onViewCreated has not run.
        if (getDisposables() != null)
        {
            // Disposes work the presenter added to this view's set.
            getDisposables().dispose();
        }
    }

    private void unsubscribeAll()
    {
        // Null if the view was destroyed before onViewCreated subscribed.
        if (scheduleSubscription != null)
        {
            scheduleSubscription.unsubscribe();
        }
        for (Subscription subscription : activeSubscriptions)
        {
            if (subscription != null)
            {
                // Null entries in the list are skipped.
                subscription.unsubscribe();
            }
        }
    }

    @Override
    public void openTask(final TaskSchedule taskSchedule, final org.talberia.backbone.task.Task task, boolean forceReschedule)
    {
        // Clears any progress dialog left from loading the task.
        Util.hideProgressDialog();
        if (getActivity() instanceof MainActivity)
        {
            ((MainActivity) getActivity()).taskSchedule = taskSchedule;
        }
        // Must be set before any task screen starts, because onActivityResult saves returned results against it.
        currentSchedule = taskSchedule;
        // An unknown taskType is ignored silently, while an unknown activity class shows an error.
        // Telehealth results return with request code 1494 and all other task screens with 1492,
        // and onActivityResult branches on these codes.
        switch (taskSchedule.taskType)
        {
            // Survey and epro tasks take the same path, which may detour through the presenter to
            // prefill answers.
            case "survey":
            case "epro":
                startSurveyTask(taskSchedule, task, forceReschedule);
                break;
            case "telehealth":
                ((TeleHealthTask) task).setTaskSchedule(taskSchedule);
                Intent telehealthIntent = TeleHealthActivity.newIntent(getContext(), task);
                startActivityForResult(telehealthIntent, 1494);
                break;
            case "activity":
                // Activity tasks are chosen by an exact match on the class name. For example,
                // "MirSpirometerFVC" opens SpirometerActivity.
                switch (taskSchedule.taskClassName)
                {
                    case "MirSpirometerFEV1":
                    case "MirSpirometerFVC":
                    case "MirSpirometer":
                        Intent spirometerIntent = SpirometerActivity.newIntent(getContext(), task);
                        startActivityForResult(spirometerIntent, 1492);
                        break;

                    case "Psoriasis Report":
                        Intent skintrackerIntent = SkinTrackerActivity.newIntent(getContext(), task);
                        startActivityForResult(skintrackerIntent, 1492);
                        break;
                    case "Skin Health Activity":
                        Intent gpSkinIntent = GpskinActivity.newIntent(getContext(), task);
                        startActivityForResult(gpSkinIntent, 1492);
                        break;

                    case "iHealth Track BPM":
                        Intent ihealthIntent = iHealthActivity.newIntent(getContext(), task);
                        startActivityForResult(ihealthIntent, 1492);
                        break;

                    case "Target Lesion":
                        Intent targetLesion = TargetLesionActivity.newIntent(getContext(), task);
                        startActivityForResult(targetLesion, 1492);
                        break;
                    default:
                        // Only activity tasks whose class name is unknown reach this error.
                        showError(R.string.local_error_load_task);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The message is ignored. The rejected call is reflected by reloading the schedules.
     */
    public void onRejectCall(String message)
    {
        presenter.reloadSchedules();
    }

    @Override
    public void showLoading()
    {
        // Shows the overlay stacked above the list in onCreateView.
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading()
    {
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void showMessage(CharSequence message)
    {
        // Nothing is shown when getContext() is null.
        if (getContext() != null)
        {
            // A dialog with the message and one OK button that dismisses it.
            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
            dialog = Sydalio.setMessage(dialog, message);
            dialog = Sydalio.setPositiveButton(dialog, Sydalio.getString(getResources(), R.string.label_ok), (DialogInterface dialogInterface, int i) ->
                    dismissDialog(dialogInterface, i));
            dialog.create().show();
        }
    }

    @Override
    public void showHeaderMessage(String message)
    {
        // Looked up inside the header row on each call instead of being bound once.
        TextView messageTextView = itemHeader.findViewById(R.id.activity_header_message);
        Sydalio.setText(messageTextView, message);
    }

    @Override
    public CompositeDisposable getDisposables()
    {
        // Null before onViewCreated. After onDestroyView it is the disposed set until the next
        // view replaces it.
        return compositeDisposable;
    }

    @Override
    public void syncPendingData(DataSyncAdapter.SyncCallback callback)
    {
        // Pending data is sent only when isAdded() is true. Otherwise the callback is never invoked
        // here.
        if (isAdded())
        {
            // Force the Data Sync Manager to send any pending data
            MainApp.appComponents.getDataSyncAdapter().sendPendingData(this, callback);
        }
    }

    /**
     * Static because it needs only the dialog. The button index is not used.
     */
    private static void dismissDialog(DialogInterface dialogInterface, int i)
    {
        dialogInterface.dismiss();
    }

    @Override
    public void openSurveyWithResponse(final TaskSchedule taskSchedule, final SurveyBody responseData)
    {
        // Opens the survey with a prior response. Its result comes back through the 1492 branch of
        // onActivityResult.
        Intent surveyIntent = SurveyTaskActivity.createIntentWithResponse(getContext(), taskSchedule, responseData);
        startActivityForResult(surveyIntent, 1492);
    }

    @Override
    public void openSurveyWithResponseAndTask(final TaskSchedule taskSchedule, final SurveyBody responseData, final Task task)
    {
        // Same as above, but the task object is passed along as well.
        Intent surveyIntent = SurveyTaskActivity.createIntentWithResponseAndTask(getContext(), taskSchedule, responseData, task);
        startActivityForResult(surveyIntent, 1492);
    }

    /***
     * We're overriding this method to catch any results from a task that has
     * asked for a callback through startActivityForResult
     * @param requestCode int
     * @param resultCode int
     * @param data Intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // This branch reads extras without a null check, so a successful
        // result must carry data. A non-empty file path takes precedence over the serialized
        // result extra.
        if (resultCode == Activity.RESULT_OK && requestCode == 1492)
        {

            // Task screens return either a file path or a serialized result under these keys.
            String taskResultPath = data.getStringExtra("ViewTaskActivity.ExtraTaskResultPath");

            if (!TextUtils.isEmpty(taskResultPath))
            {
                // Read in the background. presenter.onTaskCompleted runs later from
                // handleTaskResult.
                loadTaskResultFromFile(taskResultPath);
            }
            else
            {
                // The result may be null here, and it is passed to the presenter as it is.
                TaskResult taskResult = (TaskResult) data.getSerializableExtra("ViewTaskActivity.ExtraTaskResult");
                presenter.onTaskCompleted(taskResult, currentSchedule);
            }

            // The connectivity alert comes after the result has been handed over, so an offline
            // device still reports it.
            if (!Util.isNetworkAvailable(getContext()))
            {
                Util.showAlertDialog(getContext(), Sydalio.getString(getResources(), R.string.internet_connectivity_message));
            }
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == 1494)
        {

            // Telehealth results are read only from the serialized extra, without a file path or a
            // connectivity alert.
            TaskResult taskResult = (TaskResult) data.getSerializableExtra("ViewTaskActivity.ExtraTaskResult");
            presenter.onTaskCompleted(taskResult, currentSchedule);
        }
        else if (resultCode == Activity.RESULT_CANCELED && requestCode == 1492 && data != null)
        {
            // A cancelled task screen that returns data has its partial result, step and task
            // lists kept in static fields of ViewTaskActivity. This branch does not refresh the
            // host.
            ViewTaskActivity.taskResult1 = (ArrayList) data.getSerializableExtra("ViewTaskActivity.ExtraTaskResult");
            ViewTaskActivity.currentStep1 = (ArrayList) data.getSerializableExtra("ViewTaskActivity.ExtraStep");
            ViewTaskActivity.task1 = (ArrayList) data.getSerializableExtra("ViewTaskActivity.ExtraTask");
        }
        else
        {
            // Every other combination ends here, including a cancel without data and unknown
            // request codes. The host refreshes its tasks before the default handling runs.
            taskHost.refreshTasks();
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCalendarDateSelected(Date date, boolean isOpenFirstTime)
    {
        CacheKey<Date> appScopeDate = PrefKeys.uatTimeTravelDate;
        // Storing the date and switching the flag on makes updateDateLabel and later reads use the
        // picked date.
        PreferenceCache.put(appScopeDate, date);
        CacheKey<Boolean> enableCalendarV2 = PrefKeys.isUatTimeTraveling;
        PreferenceCache.put(enableCalendarV2, true);
        // The presenter reloads for the new date before the labels are updated.
        presenter.onDateSelected(date);
        updateDateLabel();
        // the calendar row's date label exists only once that row was shown (time travel may come first)
        if (CalendarItemAdapter.dateLabel == null)
        {
            // The calendar row's label is static and is set only once that row has been shown.
            return;
        }
        // The flag was just stored as true, so this branch runs whenever the stored date reads
        // back non-null.
        if ((Boolean) PreferenceCache.get(enableCalendarV2) && PreferenceCache.get(appScopeDate) != null)
        {
            // The pattern gives a short month name and a two-digit day in the default locale.
            Sydalio.setText(CalendarItemAdapter.dateLabel, new SimpleDateFormat("MMM dd").format(PreferenceCache.get(appScopeDate).getTime()));
            Sydalio.setText(CalendarItemAdapter.dateLabel, new SimpleDateFormat("MMM dd").format(PreferenceCache.get(appScopeDate).getTime()));
        }
        else
        {
            // Falls back to today's date.
            Sydalio.setText(CalendarItemAdapter.dateLabel, new SimpleDateFormat("MMM dd").format(Calendar.getInstance().getTime()));
            Sydalio.setText(CalendarItemAdapter.dateLabel, new SimpleDateFormat("MMM dd").format(Calendar.getInstance().getTime()));
        }
    }

    @Override
    public void onCalendarReset(boolean off_study)
    {
        // A state marked both shown and hidden goes to the presenter, the same way a go-back row
        // event does.
        CalendarItemAdapter.SelectionState state = new CalendarItemAdapter.SelectionState();
        state.setShown(true);
        state.setHidden(true);
        presenter.onCalendarShown(state);
        // Unlike a date pick, a reset does not change the stored flag or date.
        updateDateLabel();
        if (CalendarItemAdapter.dateLabel == null)
        {
            return;
        }

        CacheKey<Boolean> enableCalendarV2 = PrefKeys.isUatTimeTraveling;
        // The stored date is used only while time travel is on.
        if ((Boolean) PreferenceCache.get(enableCalendarV2))
        {
            CacheKey<Date> appscopeDate = PrefKeys.uatTimeTravelDate;
            if (PreferenceCache.get(appscopeDate) != null)
            {
                Sydalio.setText(CalendarItemAdapter.dateLabel, new SimpleDateFormat("MMM dd").format(PreferenceCache.get(appscopeDate).getTime()));
                Sydalio.setText(CalendarItemAdapter.dateLabel, new SimpleDateFormat("MMM dd").format(PreferenceCache.get(appscopeDate).getTime()));
                return;
            }
        }
        // Reached when calendar v2 is off or no date is stored. The calendar label takes today.
        Sydalio.setText(CalendarItemAdapter.dateLabel, new SimpleDateFormat("MMM dd").format(Calendar.getInstance().getTime()));
        Sydalio.setText(CalendarItemAdapter.dateLabel, new SimpleDateFormat("MMM dd").format(Calendar.getInstance().getTime()));

    }

    @Override
    public void showItems(List<RecyclerItem> items)
    {
        // The first push builds the adapter and attaches it. Later pushes keep the registered row
        // types and only replace the items.
        if (taskAdapter == null)
        {
            // The schedule row type is registered whatever the mode.
            taskAdapter = new MultiTypeAdapter(items).registerType(scheduleEvents);
            boolean isEnabledCalendarV2 = (Boolean) PreferenceCache.get(PrefKeys.isUatTimeTraveling);
            if (isEnabledCalendarV2)
            {
                // The calendar, round-bottom and go-back row types are added only in time-travel
                // mode.
                taskAdapter.registerType(dailySummaryHelper)
                        .registerType(new RoundBottomAdapter())
                        .registerType(completionEvents);
                ((MainActivity) requireActivity()).enableTimeTravelOnce();
            }
            // The RecyclerView is static, so the adapter is set on the list of the newest view.
            recyclerView.setAdapter(taskAdapter);
        }
        else
        {
            // The flag is read again on each push, so time travel is enabled on every push while
            // the mode is on.
            boolean isEnabledCalendarV2 = (Boolean) PreferenceCache.get(PrefKeys.isUatTimeTraveling);
            if (isEnabledCalendarV2)
            {
                ((MainActivity) requireActivity()).enableTimeTravelOnce();
            }
            // The items are replaced while the existing adapter and its delegates are kept.
            taskAdapter.setItems(items);
        }
    }

    private boolean isNonEmptyString(String value)
    {
        // The literal text "null" counts as empty. For example, "null" gives false and "P-7" gives
        // true.
        return !TextUtils.isEmpty(value) && !TextUtils.equals(value, "null");
    }

    /**
     * Builds the text for the profile label from the stored profile.
     */
    private void updateProfileLabel()
    {
        StudySession session = MainApp.appComponents.getResourceManager();
        // Stays empty if the profile or the chosen field is missing, which clears the label.
        String profileName = "";
        Profile profileModel = session.getStoredProfile();
        // With isCognitoAuthEnable the username is shown. Otherwise the email is shown, with the
        // participant id on a second line.
        if (MainApp.storageComponents.getApiClient().isCognitoAuthEnable())
        {
            if (profileModel != null && profileModel.getCognitoUsername() != null)
            {
                profileName = profileModel.getCognitoUsername();
            }
        }
        else
        {
            if (profileModel != null && profileModel.getEmail() != null)
            {
                profileName = profileModel.getEmail();
                String userId = session.getParticipantPid();
                if (isNonEmptyString(userId))
                {
                    // Example: an email with id "P-7" gives two lines, the email and then "P-7".
                    profileName = profileName + "\n" + userId;
                }
            }
        }
        Sydalio.setText(tvName, profileName);
    }

    private void updateDateLabel()
    {
        Date date;
        // The stored time-travel date is used only when the flag is on and a date is stored.
        // Otherwise today's date is used.
        CacheKey<Date> appScopeDate = PrefKeys.uatTimeTravelDate;
        if ((Boolean) PreferenceCache.get(PrefKeys.isUatTimeTraveling) && PreferenceCache.get(appScopeDate) != null)
        {
            date = PreferenceCache.get(appScopeDate);
        }
        else
        {
            date = new Date();
        }
        // Formatted by Util.localizationDate with the "activity" key.
        Sydalio.setText(dateView, Util.localizationDate(date, "activity"));
        dateView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showVisitStatus(final TeleHealthAppointmentStatusResponse statusResponse)
    {

        // The lookup key is the item's layout id. An id not in the map changes nothing and leaves
        // the current banner.
        VisitView view = visitViews.get(statusResponse.getItemLayoutId());

        if (view != null)
        {
            if (view instanceof UnPlannedVisitView)
            {
                // The unplanned banner is shown only after its text has been fetched, and an empty
                // text removes any banner.
                if (!unplannedVisitText.isEmpty())
                {
                    view.setVisibility(View.VISIBLE);
                    thContainer.removeAllViews();
                    // applyStatusResponse returns the view to place in the container.
                    thContainer.addView(view.applyStatusResponse(statusResponse));
                }
                else
                { // No unplanned view need to remove
                    thContainer.removeAllViews();
                    view.setVisibility(View.GONE);
                }
            }
            else
            {
                thContainer.removeAllViews();
                // Any other status view replaces the current banner.
                thContainer.addView(view.applyStatusResponse(statusResponse));
            }
        }
    }

    private void startTeleHealthCall(TeleHealthSessionResponse response)
    {

        // The video screen starts only when MainActivity is not already in a telehealth call.
        if (!((MainActivity) Objects.requireNonNull(getActivity())).isTelehealthCall())
        {
            THVideoData videoData = new THVideoData(response.apiKey, response.sessionId, response.token, response.appointmentId, response.type);
            startActivity(THVideoViewActivity.newIntent(getContext(), videoData));
        }
        // The host activity finishes in both cases.
        Objects.requireNonNull(getActivity()).finish();
    }

    /**
     * Example: with "country" false the result is true, and with "country" true it equals
     * "isTelehealthEnable", which defaults to false.
     */
    private static boolean isTelehealthEnabled()
    {
        if (PreferenceCache.getPreferences(true).getBoolean("country", false))
        {
            return PreferenceCache.getPreferences(true).getBoolean("isTelehealthEnable", false);
        }
        return true;
    }

    private void initVisitViews()
    {

        // Both the resource manager and the preference gate must allow telehealth, or the map
        // stays null.
        if (MainApp.appComponents.getResourceManager().isTelehealthEnabled() && isTelehealthEnabled())
        {
            // A new map for each view, so no banner from an earlier view is reused.
            visitViews = new HashMap<>();

            // Built with the current text, which is empty unless the request has already returned.
            UnPlannedVisitView unPlannedVisitView = new UnPlannedVisitView(getActivity(), unplannedVisitText);
            ParticipantTHTimeOfCallView participantTHTimeOfCallView = new ParticipantTHTimeOfCallView(getActivity());
            ParticipantTHMissedCallView participantTHMissedCallView = new ParticipantTHMissedCallView(getActivity());
            ParticipantTHJoinCallView participantTHJoinCallView = new ParticipantTHJoinCallView(getActivity());
            ParticipantTHJoinCallScheduleView participantTHJoinCallScheduleView = new ParticipantTHJoinCallScheduleView(getActivity());
            ParticipantTHBeforeCallView participantTHBeforeCallView = new ParticipantTHBeforeCallView(getActivity());
            ParticipantOfficeVisitJoinCallView participantOfficeVisitJoinCallView = new ParticipantOfficeVisitJoinCallView(getActivity());
            ParticipantOfficeVisitBeforeCallView participantOfficeVisitBeforeCallView = new ParticipantOfficeVisitBeforeCallView(getActivity());
            ParticipantHomeVisitView participantHomeVisitView = new ParticipantHomeVisitView(getActivity());
            ParticipantCallVisitView participantCallVisitView = new ParticipantCallVisitView(getActivity());

            // Start and reject streams are wired for the three participant call views and the
            // site-team time-of-call view. The office join banner has only a reject stream, and
            // the other views have none here.
            activeSubscriptions.add(participantTHTimeOfCallView.getStartCallSubject().subscribe((Action1<TeleHealthSessionResponse>) o -> startTeleHealthCall(o)));
            activeSubscriptions.add(participantTHTimeOfCallView.getRejectCallSubject().subscribe((Action1<String>) o -> onRejectCall(o)));

            activeSubscriptions.add(participantTHJoinCallView.getStartCallSubject().subscribe((Action1<TeleHealthSessionResponse>) o -> startTeleHealthCall(o)));
            activeSubscriptions.add(participantTHJoinCallView.getRejectCallSubject().subscribe((Action1<String>) o -> onRejectCall(o)));

            activeSubscriptions.add(participantTHJoinCallScheduleView.getStartCallSubject().subscribe((Action1<TeleHealthSessionResponse>) o -> startTeleHealthCall(o)));
            activeSubscriptions.add(participantTHJoinCallScheduleView.getRejectCallSubject().subscribe((Action1<String>) o -> onRejectCall(o)));


            activeSubscriptions.add(participantOfficeVisitJoinCallView.getRejectCallSubject().subscribe((Action1<String>) o -> onRejectCall(o)));


            // Each participant banner is keyed by the layout id that status responses carry.
            visitViews.put(R.layout.layout_unplanned_evisit, unPlannedVisitView);
            visitViews.put(R.layout.layout_timeoftelehealthcall, participantTHTimeOfCallView);
            visitViews.put(R.layout.layout_missedvideocall, participantTHMissedCallView);
            visitViews.put(R.layout.layout_jointelehealthcall, participantTHJoinCallView);
            visitViews.put(R.layout.layout_telehealthtimeofcall, participantTHJoinCallScheduleView);
            visitViews.put(R.layout.layout_telehealthbeforevideocall, participantTHBeforeCallView);
            visitViews.put(R.layout.layout_inperson_banner, participantOfficeVisitJoinCallView);
            visitViews.put(R.layout.layout_inperson_reschedule_banner, participantOfficeVisitBeforeCallView);
            visitViews.put(R.layout.layout_home_visit, participantHomeVisitView);
            visitViews.put(R.layout.layout_phonecall, participantCallVisitView);

            // Site-team banners follow the same layout-id keying.
            SiteTeamVideoCallView siteTeamVideoCallView = new SiteTeamVideoCallView(getActivity());
            SiteTeamHomeVisitView siteTeamHomeVisitView = new SiteTeamHomeVisitView(getActivity());
            SiteTeamOfficeVisitView siteTeamOfficeVisitView = new SiteTeamOfficeVisitView(getActivity());
            SiteTeamPhoneCallView siteTeamPhoneCallView = new SiteTeamPhoneCallView(getActivity());

            SiteTeamTHTimeOfCallView siteTeamTHTimeOfCallView = new SiteTeamTHTimeOfCallView(getActivity());
            SiteTeamTHMissedCallView siteTeamTHMissedCallView = new SiteTeamTHMissedCallView(getActivity());


            // The site-team time-of-call banner can start or reject a call just like the
            // participant views.
            activeSubscriptions.add(siteTeamTHTimeOfCallView.getStartCallSubject().subscribe((Action1<TeleHealthSessionResponse>) o -> startTeleHealthCall(o)));
            activeSubscriptions.add(siteTeamTHTimeOfCallView.getRejectCallSubject().subscribe((Action1<String>) o -> onRejectCall(o)));


            visitViews.put(R.layout.layout_siteteam_videocall, siteTeamVideoCallView);
            visitViews.put(R.layout.layout_siteteam_homevisit, siteTeamHomeVisitView);
            visitViews.put(R.layout.layout_siteteam_officevisit, siteTeamOfficeVisitView);
            visitViews.put(R.layout.layout_siteteam_phonecall, siteTeamPhoneCallView);

            visitViews.put(R.layout.layout_site_team_time_of_video_call, siteTeamTHTimeOfCallView);
            visitViews.put(R.layout.layout_site_team_missed_video_call, siteTeamTHMissedCallView);
        }
    }

    /**
     * Delivered on the main thread because it touches the presenter and the host.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteNotificationModel event)
    {
        presenter.reloadSchedules();
        taskHost.refreshTasks();
    }

    /**
     * Default thread mode, so it runs on the thread that posts the event.
     */
    @Subscribe
    public void onProfileUpdate(ProfileUpdateEvent event)
    {
        updateProfileLabel();
    }

    @Subscribe
    public void onTaskScheduleUpdate(TaskScheduleUpdateEvent event)
    {
        // Only the "task_saved" action triggers a fetch of task instances.
        if (event.getAction().equals("task_saved"))
        {
            MainApp.storageComponents.getApiClient().fetchTaskInstances(requireActivity());
        }
    }

    private void handleTaskResult(TaskResult taskResult) throws Exception
    {
        // Hides the overlay shown by loadTaskResultFromFile.
        hideLoading();
        // A null result, from a failed read, only hides the overlay.
        if (taskResult != null)
        {
            presenter.onTaskCompleted(taskResult, currentSchedule);
        }
    }

    private void handleTaskResultError(Throwable throwable) throws Exception
    {
        // Hides the overlay after a read error.
        hideLoading();
        throwable.printStackTrace();
    }

    /**
     * ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
     * Private UI Methods
     * ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
     */
    private void loadTaskResultFromFile(String taskResultFilePath)
    {
        // The overlay stays until handleTaskResult or handleTaskResultError hides it.
        showLoading();
        // The file is read on the io thread and the result handled on the main thread.
        DisposableHolder.addDisposable(Single.fromCallable(() -> readTaskResultFile(taskResultFilePath))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(taskResult -> handleTaskResult(taskResult), throwable -> handleTaskResultError(throwable)));
    }

    /**
     * Deserializes one TaskResult from the file.
     */
    private static TaskResult readTaskResultFile(String taskResultFilePath) throws Exception
    {
        TaskResult taskResult = null;
        try
        {
            File taskResultFile = new File(taskResultFilePath);
            try (FileInputStream fileInputStream = new FileInputStream(taskResultFile);
                 ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream))
            {
                // A wrong object type raises ClassCastException, which is not caught here, so the
                // Single reports it to handleTaskResultError.
                Object object = objectInputStream.readObject();
                taskResult = (TaskResult) object;
                objectInputStream.close();
                fileInputStream.close();
                // The file is deleted only after a successful read, and whether the delete
                // succeeds is not checked.
                taskResultFile.delete();
            }
        }
        catch (IOException | ClassNotFoundException e)
        {
            // Read and class errors are only printed.
            e.printStackTrace();
        }
        // Null when reading failed.
        return taskResult;
    }


    private void onRefreshRequested()
    {
        // Reloads the schedules.
        presenter.reloadSchedules();
        // The spinner stops at once instead of waiting for the reload.
        swipeToRefresh.setRefreshing(false);
        // The host refreshes its own tasks as well.
        taskHost.refreshTasks();
    }


    private void startSurveyTask(TaskSchedule schedule, org.talberia.backbone.task.Task task, boolean forceReschedule)
    {
        Util.hideProgressDialog();
        // Survey and epro tasks must be SurveyTask instances, or this cast throws.
        SurveyTask surveyTask = (SurveyTask) task;
        activityAllowed = task.activityAllow;

        boolean isEnableCalendarV2 = (Boolean) PreferenceCache.get(PrefKeys.isUatTimeTraveling);
        if (isEnableCalendarV2)
        {
            // In time-travel mode a selected date before today turns on the summary and
            // prefilling.
            DateTime today = DateTime.now().withTimeAtStartOfDay();
            // check if the selected date lies before today
            if (TaskSchedulePresenter.selectedDate != null && DateTimeComparator.getDateOnlyInstance().compare(TaskSchedulePresenter.selectedDate, today) < 0)
            {
                surveyTask.showDailySummary = true;
                surveyTask.prePopulationEnabled = true;
            }
        }

        // The matching schedule overrides the showDailySummary flag of the task
        SchedulesAndTasksModel taskSchedules = (SchedulesAndTasksModel) MainApp.storageComponents.getResourceProvider().getTaskResource().create(requireContext());
        // The first schedule with a matching id sets showDailySummary, even over the past-date
        // setting above. Example: a matching schedule with false turns the summary off.
        for (SchedulesAndTasksModel.ScheduleModel scheduleModel : taskSchedules.schedules)
        {
            if (Objects.equals(scheduleModel.scheduleId, schedule.scheduleId))
            {
                surveyTask.showDailySummary = scheduleModel.showDailySummary;
                break;
            }
        }

        if (MainApp.appComponents.getResourceManager().isTimetravelAllowed())
        {
            boolean isForceReschedule = forceReschedule;
            if (isForceReschedule)
            {
                // A forced reschedule adds a step showing the task title, but only when time
                // travel is allowed.
                surveyTask.addDisplayNameStep(schedule.taskTitle);
            }
        }

        if (PinCodeActivity.isDisableQuestion)
        {
            // While questions are disabled, the survey is always prefilled.
            surveyTask.prePopulationEnabled = true;
        }
        // Static setting that the task screen reads.
        ViewTaskActivity.allowSaveProgress = surveyTask.allowSaveProgress;

        if (surveyTask.showDailySummary)
        {
            // The summary step is added only for a start from the list (startTask), not when the
            // summary step starts the task again with a response id (startTaskWithToken).
            if (TaskSchedulePresenter.forceReschedule)
            {
                // The summary step is built from the presenter's completion summary for this
                // schedule.
                surveyTask.addDailySummaryStep(presenter.getCompletionSummary(schedule), schedule);

            }
        }
        if (surveyTask.prePopulationEnabled)
        {
            // The presenter fetches the prior answers before the survey is opened, so no screen
            // starts here.
            presenter.fetchSurveyBody(schedule, surveyTask);
        }
        else
        {
            // Opens the survey directly when there is nothing to prefill.
            Intent surveyIntent = SurveyTaskActivity.createIntentWithTask(getContext(), schedule, task);
            startActivityForResult(surveyIntent, 1492);
        }
    }

    private void fetchOnDemandStatus()
    {
        // Subscribed through ObservableUtils.applyDefault, and the disposable is kept in
        // DisposableHolder.
        DisposableHolder.addDisposable(MainApp.storageComponents.getApiClient().getOnDemandStatus()
                .compose(ObservableUtils.applyDefault())
                .subscribe(model -> onOnDemandStatusReceived(model), throwable -> onOnDemandStatusError(throwable)));
    }

    public static void handleOnDemandStatus(boolean status)
    {
        if (status)
        {
            // Set before the check below, so the inner condition holds whenever a start date is
            // stored.
            MainApp.trialActive = true;
            CacheKey<Long> startDateLongKey = PrefKeys.startDateLong;
            if (PreferenceCache.get(startDateLongKey) != null)
            {
                long daysDifference = DateUtils.getDays((Long) PreferenceCache.get(startDateLongKey), (long) System.currentTimeMillis());
                long trialPeriod = MainApp.appComponents.getResourceManager().getTrialPeriod();
                if (daysDifference > trialPeriod || MainApp.trialActive)
                {
                    // Syncs, then reloads the list.
                    presenter.syncData(flag -> refreshHomeAfterOnDemand(flag));
                }
            }
        }
        // Independent of the status, so this check can start a second sync.
        if (MainApp.appComponents.getResourceManager().getParticipant().getStartDate() == 0 && !MainApp.participantTriggerDay0Activated)
        {
            presenter.syncData(flag -> refreshHomeAfterStartDate(flag));
        }
    }

    private static void onOnDemandStatusReceived(OnDemandStatusResponseModel statusModel) throws Exception
    {
        if (statusModel != null)
        {
            // Only a true status is passed on. For false or null, nothing in handleOnDemandStatus
            // runs.
            if (Boolean.TRUE.equals(statusModel.status))
            {
                handleOnDemandStatus(statusModel.status);
            }
        }
    }

    private static void onOnDemandStatusError(Throwable throwable) throws Exception
    {
        // Errors are only logged.
        AppLogger.errorFormat(LogTags.ON_DEMAND, "Exception in OnDemandAPIStatus %s", throwable);
    }

    private static void refreshHomeAfterOnDemand(Boolean flag)
    {
        // The sync flag is ignored, and the list reloads in any case.
        presenter.reloadSchedules();
    }

    private static void refreshHomeAfterStartDate(Boolean flag)
    {
        // The sync flag is ignored here too.
        presenter.reloadSchedules();
    }

    private static void refreshHomeAfterLoad(Boolean flag)
    {
        // Reloads after the day-0 sync in onViewCreated.
        presenter.reloadSchedules();
    }

    /**
     * Compares the completed tasks of the current date with the locally kept
     * completions and shows a loader if a mismatch is detected.
     */

    private void checkDailySummaryMismatch(List dailyTasks) throws Exception
    {
        boolean isMismatchFound = false;
        // An AtomicBoolean holds the result of the loop, which stops at the first mismatch.
        AtomicBoolean mismatchFound = new AtomicBoolean(isMismatchFound);
        CacheKey<DailySummary> appScopeDailySummaryKey = PrefKeys.dailySummary;
        // With no cached summary, or an empty one, the check only logs and no loader is shown.
        if (PreferenceCache.get(appScopeDailySummaryKey) == null || ((DailySummary) PreferenceCache.get(appScopeDailySummaryKey)).completionSummaries.isEmpty())
        {
            AppLogger.error(LogTags.TASKS, "AppScope DAILY_SUMMARY is NULLor dailySummaryMap is blank.");
        }
        else
        {
            for (int i = 0; i < dailyTasks.size(); i++)
            {
                TaskSchedule schedule = (TaskSchedule) dailyTasks.get(i);
                // Each completed schedule loads its task file to read the showDailySummary
                // setting.
                TaskModel taskModel = (TaskModel) MainApp.storageComponents.getResourceProvider().getNamedResource(schedule.taskFileName).create(getContext());
                // Only tasks that allow several completions and show a daily summary are compared.
                if (schedule.allowMultiple && taskModel.showDailySummary)
                {
                    CacheKey<DailySummary> appScopeKey = PrefKeys.dailySummary;
                    // Looked up by taskId. A task with no cached entry does not count as a
                    // mismatch.
                    CompletionSummary completionSummary = (CompletionSummary) ((DailySummary) PreferenceCache.get(appScopeKey)).completionSummaries.get(schedule.taskId);
                    // Example: three cached completion times against a dailyCompletionCount of 2
                    // is a mismatch.
                    if (completionSummary != null && completionSummary.getCompletionTimes().size() != schedule.dailyCompletionCount)
                    {
                        mismatchFound.set(true);
                        AppLogger.info(LogTags.SUMMARY_SYNC, "Mismatch found in AppScope data and database data count.");
                        break;
                    }
                }
            }

            if (mismatchFound.get())
            {
                AppLogger.info(LogTags.SUMMARY_SYNC, "Show loader for 5 seconds.");
                // The loader stays for a fixed 5000 ms, whatever happens in between.
                Util.showProgressDialog(getContext(), Sydalio.getString(getResources(), R.string.please_wait), false);
                (new Handler(Looper.getMainLooper())).postDelayed(Util::hideProgressDialog, 5000L);
            }
        }
    }

    private static void logCompletedTasksError(Throwable e) throws Exception
    {
        // Logs only the error message.
        AppLogger.error(LogTags.TASKS, e.getMessage());
    }

    /**
     * ************************************************************
     * Private Methods
     * ************************************************************
     */

    private static void handleScheduleUpdate(TaskSchedule schedule)
    {
        // Static, so the tap reaches the presenter of the newest view.
        presenter.startTask(schedule);
    }

    private static void hideScheduleLoading(Boolean flag)
    {
        // Reloads after the sync.
        presenter.reloadSchedules();
        // Closes the dialog opened before the sync in onViewCreated.
        Util.hideScheduleProgressDialog();
    }

    private static void handleDailySummary(CalendarItemAdapter.SelectionState selectionState)
    {
        // Hands the selection state to the presenter.
        presenter.onSessionUpdated(selectionState);
    }

    private static void handleCompletionEvent(CalendarItemAdapter.SelectionState selectionState)
    {
        // Hands the go-back state to the presenter.
        presenter.onCalendarShown(selectionState);
    }

    private static void onDateChangedEvent(Date date)
    {
        // Hands the picked date to the presenter.
        presenter.onDateSelected(date);
    }

    private void showUnplannedVisitView()
    {
        // The same gates as initVisitViews, so the map exists whenever this runs.
        if (MainApp.appComponents.getResourceManager().isTelehealthEnabled() && isTelehealthEnabled())
        {
            thContainer.removeAllViews();
            // Shows the unplanned banner without waiting for a status response.
            thContainer.addView(visitViews.get(R.layout.layout_unplanned_evisit));
        }
    }

    /**
     * Requesting Request Unplanned visit api to load visit and then pass on to unplannedvisitview constructor.
     */
    public void requestUnplannedVisit()
    {
        // The repository is kept in a field while the request runs.
        pendingRequest = MainApp.repositoryProvider.getTaskRepo();
        // The dialog is closed by each of the three callbacks below.
        Util.showProgressDialog(getContext(), Sydalio.getString(getResources(), R.string.progress_message), false);
        pendingRequest.getVisitData(new ApiCallback<ResponseBody>()
        {
            @Override
            public void onSuccess(ResponseBody responseBody)
            {
                Util.hideProgressDialog();
                try
                {
                    // The body is decoded with the platform's default charset.
                    unplannedVisitText = new String(responseBody.bytes());
                }
                catch (IOException e)
                {
                    // A read failure leaves the text empty, so no unplanned banner is shown.
                    unplannedVisitText = "";
                    e.printStackTrace();
                }
                // Replaces the map entry so showVisitStatus uses the fetched text. visitViews is
                // null when telehealth is off, and then there is no entry to replace.
                if (visitViews != null)
                {
                    UnPlannedVisitView unPlannedVisitView = new UnPlannedVisitView(getActivity(), unplannedVisitText);
                    visitViews.put(R.layout.layout_unplanned_evisit, unPlannedVisitView);
                }
            }

            @Override
            public void onError(Throwable throwable)
            {
                Util.hideProgressDialog();
                // The error alert appears only while the device is online.
                if (Util.isNetworkAvailable(requireContext()))
                {
                    Util.showAlertDialog(getContext(), throwable.getMessage());
                }
            }

            @Override
            public void onFailure(CharSequence message)
            {
                Util.hideProgressDialog();
                if (Util.isNetworkAvailable(requireContext()))
                {
                    // The message is shown as a String.
                    Util.showAlertDialog(getContext(), (String) message);
                }
            }
        });
    }
}
