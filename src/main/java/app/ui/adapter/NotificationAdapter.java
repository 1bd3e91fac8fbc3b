/*
 * Shows a paged list of notifications in a RecyclerView and reacts to taps on them.
 * getItemViewType sorts each entry into one of six row kinds from its notificationType and
 * taskType. onCreateViewHolder inflates the layout for that kind, and onBindViewHolder fills in
 * the message, the relative time, the title and the expand or collapse buttons. A tap on a row
 * closes the MainActivity navigation drawer after a short delay. Depending on the entry's
 * eventType and taskInstanceId, the tap then loads today's scheduled tasks off the main thread and
 * starts the matching one, opens a telehealth video screen or the documents screen, or shows an
 * error dialog. addLoadingItem and removeLoadingItem manage a blank placeholder at the end of the
 * list, which is drawn as a progress row while hasLoadingItem is set.
 */
package app.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.network.ApiCallback;
import app.session.PrefKeys;
import app.session.PreferenceCache;
import app.study3.DisposableHolder;

import applogger.AppLogger;
import applogger.LogTags;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.model.NotificationDataModel;
import com.thread.TURBO.model.THVideoData;
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse;
import com.thread.TURBO.repositories.TeleHealthRepository;
import com.thread.TURBO.task_schedule.TaskSchedule;
import com.thread.TURBO.task_schedule.TaskScheduleManager;
import com.thread.TURBO.ui.DocumentsActivity;
import com.thread.TURBO.ui.LanguageConfirmationActivity;
import com.thread.TURBO.ui.MainActivity;
import com.thread.TURBO.ui.THVideoViewActivity;
import com.thread.TURBO.ui.fragment.tasks.TasksFragment;
import com.thread.TURBO.utils.DateUtils;
import com.thread.TURBO.utils.PhoneUtils;
import com.thread.TURBO.utils.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.ResponseBody;

import org.talberia.backbone.utils.TextUtils;

/**
 * Declared with the raw RecyclerView.Adapter type, so onBindViewHolder casts each holder to the
 * class that onCreateViewHolder made for the same view type. The two methods must keep their
 * type-to-class mapping in step, or the casts throw ClassCastException.
 */
public class NotificationAdapter extends RecyclerView.Adapter {
    /**
     * Backing list in display order; while hasLoadingItem is set, its last entry is the blank
     * placeholder from addLoadingItem. getItems hands out this same list object, so changes made
     * through it bypass the notify calls that addItem and removeLoadingItem make.
     */
    private List<NotificationDataModel> notifications;
    /**
     * Used to inflate layouts, show dialogs and toasts, and start activities.
     * openNotificationTarget casts it to MainActivity, so row taps need the adapter to be created
     * with that activity.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Supplies today's scheduled tasks when a reminder, telehealth or push row is tapped.
     */
    private TaskScheduleManager taskScheduleManager;
    /**
     * Taken from MainApp.repositoryProvider once at construction and used by callStudyTeam;
     * checkTelehealthStatus makes the same provider call again on each use.
     */
    private TeleHealthRepository repository;
    /**
     * Message length in characters above which the show-more button becomes visible: a
     * 36-character message shows it, a 35-character one hides it.
     */
    private int maxCollapsedLength = 35;
    /**
     * While true, getItemViewType treats the last position as the loading row whatever entry sits
     * there; set by addLoadingItem and cleared by removeLoadingItem.
     */
    private boolean hasLoadingItem = false;
    /**
     * When true, a bound loading row has its progress bar set to GONE instead of VISIBLE.
     */
    private boolean loadingHidden = false;
    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder. They must stay distinct, and viewTypeEmpty is also the fallback for
     * entries with a null or unrecognised notificationType.
     */
    private int viewTypeReadOnly = 3;
    private int viewTypeTelehealth = 2;
    private int viewTypePush = 4;
    private int viewTypeLoading = 5;
    private int viewTypeEmpty = 0;
    private int viewTypeReminder = 1;


    /**
     * Starts with an empty list; rows appear only once addItem, addItems or addLoadingItem are
     * called.
     */
    public NotificationAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        notifications = new ArrayList<>();
        taskScheduleManager = new TaskScheduleManager();
        repository = MainApp.repositoryProvider.getTaskRepo();
    }

    /**
     * Shows the completed-activity error alert with a single OK button that dismisses it. The
     * dialog is built 500 ms later on a Handler tied to the calling thread's Looper, so this must
     * be called from a thread that has one, such as the main thread where the task callbacks
     * arrive. The text is read from MainApp.appContext resources, but the dialog is attached to
     * context.
     */
    private void showErrorDialog() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = Sydalio.setPositiveButton(Sydalio.setMessage(new AlertDialog.Builder(context), Sydalio.getString(MainApp.appContext.getResources(),R.string.completed_activity_error_meassege)), Sydalio.getString(MainApp.appContext.getResources(), R.string.label_ok), (dialog, which) -> {
                    dialog.dismiss();
                });
                builder.create().show();
            }
        }, 500);
    }

    /**
     * Delegates to Util.showAlertDialog; callStudyTeam's failure and error callbacks pass in the
     * server message or the exception's message.
     */
    private void showError(String errorMessage) {
        Util.showAlertDialog(context, errorMessage);
    }

    /**
     * True when the entry's eventType matches one of the three site task appointment event names,
     * ignoring case. eventType must be non-null, or the call throws NullPointerException.
     */
    private boolean isSiteTaskAppointment(int position) {
        return notifications.get(position).eventType.equalsIgnoreCase("siteTaskAppointmentSchedule") || notifications.get(position).eventType.equalsIgnoreCase("siteTaskAppointmentReSchedule") || notifications.get(position).eventType.equalsIgnoreCase("siteTaskAppointmentSiteCancelled");
    }

    /**
     * Debounces a row tap: the row stops accepting clicks, and 300 ms later the MainActivity
     * navigation drawer is closed and the row becomes clickable again. If context is not a
     * MainActivity, the cast throws inside the delayed Runnable.
     */
    private void openNotificationTarget(RelativeLayout view) {
        view.setClickable(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((MainActivity) context).closeNavigationDrawer();
                view.setClickable(true);
            }
        }, 300);
    }

    /**
     * Fetches a phone number through repository.getVisitData and opens the dialer with it. Every
     * outcome first calls Util.hideProgressDialog. Failures and errors go to showError, an empty
     * body shows a long toast, and an exception while reading the body is only printed.
     */
    private void callStudyTeam() {
        repository.getVisitData(new ApiCallback<ResponseBody>() {
            @Override
            public void onFailure(CharSequence msg) {
                Util.hideProgressDialog();
                showError(String.valueOf(msg));
            }

            @Override
            public void onSuccess(ResponseBody data) {
                Util.hideProgressDialog();
                try {
                    // The whole response body, decoded with the platform default charset, is used
                    // as the number without trimming, so surrounding whitespace or a trailing
                    // newline is passed to dialNumber as part of it.
                    String number = new String(data.bytes());
                    if (!number.isEmpty()) {
                        dialNumber(number);
                    } else {
                        Toast.makeText(context, Sydalio.getString(MainApp.appContext.getResources(), R.string.no_available_contact_number), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable cause) {
                Util.hideProgressDialog();
                showError(cause.getMessage());
            }
        });

    }

    /**
     * Fallback time label for entries with no localnotificationTriggeredTime. It returns text only
     * when the uatTimeTravelActive preference is Boolean.TRUE, context is a MainActivity, and
     * notificationTime equals that activity's getTimeString() exactly. In every other case it
     * returns the empty string and the row's time label stays blank. Boolean.TRUE.equals keeps a
     * missing preference from throwing.
     */
    private String getNotificationTimeLabel(NotificationDataModel notification) {
        // While the flag is set, show "Now" for notifications whose time matches the activity's current time string
        if (Boolean.TRUE.equals(PreferenceCache.get(PrefKeys.uatTimeTravelActive))) {
            if (context instanceof MainActivity) {
                MainActivity activity = (MainActivity) context;
                if (notification.notificationTime != null && notification.notificationTime.equals(activity.getTimeString())) {
                    String s = Sydalio.getString(context.getResources(), R.string.text_now);
                    // With a confirmed language, the text is looked up again by resource id
                    // through Sydalio, passing the resource-based text as the second argument.
                    if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                        s = Sydalio.getString(R.string.text_now, s);
                    }
                    return s;
                }
            }
        }
        return "";
    }

    /**
     * Asks the repository for the current appointment status. A non-null response with an
     * appointmentId and a visitType other than "In-person" (any case) opens THVideoViewActivity
     * for that appointment. Anything else, including a null response, is handed to the event
     * tracker's showAppointmentStatus. Failures and errors are only logged under the TELEHEALTH
     * tag.
     */
    private void checkTelehealthStatus() {
        final TeleHealthRepository repo = MainApp.repositoryProvider.getTaskRepo();
        repo.getAppointmentStatus(new ApiCallback<TeleHealthAppointmentStatusResponse>() {
            @Override
            public void onFailure(CharSequence msg) {
                AppLogger.debugFormat(LogTags.TELEHEALTH, "onFailure check Telehealth Session Status :  %s ", msg);
            }

            @Override
            public void onSuccess(TeleHealthAppointmentStatusResponse data) {
                // visitType is read only once appointmentId is non-null, and must itself be
                // non-null at that point.
                if (data != null && data.appointmentId != null && !data.visitType.equalsIgnoreCase("In-person")) {
                    // Only the appointment id is filled in; the other four constructor arguments
                    // are null.
                    THVideoData videoData = new THVideoData(null, null, null, data.appointmentId, null);
                    Intent intent = THVideoViewActivity.newIntent(context, videoData);

                    context.startActivity(intent);
                } else {
                    // data may be null here and is passed on as it is.
                    MainApp.appComponents.getEventTracker().showAppointmentStatus(data);
                }
            }

            @Override
            public void onError(Throwable cause) {
                AppLogger.debugFormat(LogTags.TELEHEALTH, "onError check Telehealth Session Status :  %s ", cause.getMessage());
            }
        });

    }

    /**
     * Looks up a task from the app's task provider by a fixed id string and starts
     * DocumentsActivity with it.
     */
    private void openDocuments() {
        org.talberia.backbone.task.Task documentsTask = MainApp.appComponents.getTaskProvider().getTask("TaskProvider.TASK_ID_DOCUMENTS");
        Intent intent = DocumentsActivity.newIntent(context, documentsTask);
        context.startActivity(intent);
    }

    /**
     * Finds the schedule whose taskInstanceUUID equals taskInstanceId, ignoring case. A match that
     * is completed and does not allow multiple runs shows the error dialog; any other match is
     * started through the presenter held statically by TasksFragment. No match also shows the
     * error dialog. The loop does not stop at the first match, so every matching schedule is acted
     * on. For example, one completed schedule with uuid "AB12" and allowMultiple false, searched
     * with "ab12", shows the error dialog.
     */
    private void handleTaskSchedules(List<TaskSchedule> tasks, String taskInstanceId) {
        boolean taskFound = false;
        for (TaskSchedule scheduler : tasks) {
            // taskInstanceUUID must be non-null on each schedule. A null taskInstanceId matches
            // nothing and ends in the error dialog.
            if (scheduler.taskInstanceUUID.equalsIgnoreCase(taskInstanceId)) {
                taskFound = true;
                if (scheduler.completed && !scheduler.allowMultiple) {
                    // already completed
                    showErrorDialog();
                } else {
                    // open task
                    TasksFragment.presenter.startTask(scheduler);
                }
            }
        }
        if (!taskFound) {
            showErrorDialog();
        }
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into the count of its largest non-zero unit followed
     * by that unit's localized suffix, or into the localized "now" text when no unit is positive.
     * The reference point is the stored travel date and time when one is saved, and the current
     * instant otherwise. An input that fails to parse returns the empty string, which the bind
     * code then formats into the "ago" template.
     */
    public static String formatTimeAgo(String inputDate) {
        String outputFormat = "";
        // The pattern has no explicit locale or time zone, so the input and the comparison date
        // are both read in the device's default zone and locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = format.parse(inputDate);

            // Default: use current real time
            String compareDate = null;

            // When a date is stored, compare against the stored date and time instead of the current time
            Date travelDate = PreferenceCache.get(PrefKeys.uatTimeTravelDate);
            // A stored travel date switches the reference to that day combined with the stored
            // time of day.
            if (travelDate != null) {
                // Formatted with Locale.US so the date part uses ASCII digits that format can
                // parse back.
                String travelDateStr = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(travelDate);
                String travelTime = PreferenceCache.get(PrefKeys.uatTimeSet);
                // uatTimeSet holds three comma-separated parts, which DateUtils.setTimeIn24Format
                // turns into a time string that must match HH:mm:ss for the parse below. Fewer
                // than three parts throws ArrayIndexOutOfBoundsException, which the ParseException
                // catch does not handle, and a null uatTimeSet throws on split.
                String[] spl = travelTime.split(",");
                travelTime = DateUtils.setTimeIn24Format(spl[0], spl[1], spl[2]);
                compareDate = travelDateStr + " " + travelTime;
            }

            long timeDifference;
            if (compareDate != null) {
                // Positive when the timestamp lies before the reference; a later timestamp gives a
                // negative difference.
                timeDifference = format.parse(compareDate).getTime() - date.getTime();
            } else {
                // getTimeInMillis returns epoch time whatever zone the Calendar is built with, so
                // the GMT zone does not shift this value; it is simply the current instant.
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
                timeDifference = calendar.getTimeInMillis() - date.getTime();
            }

            // Convert milliseconds to years, months, days, hours and minutes
            long years = timeDifference / (1000L * 60 * 60 * 24 * 360);
            // Units use a 360-day year and a 30-day month, and each is taken from the remainder of
            // the next larger unit. For 45 days the year count is 0 and months = 45 / 30 = 1, so
            // the result is 1 month even though days would be 15. For 3 days 5 hours 10 minutes
            // (277,800,000 ms), years and months are 0 and days = 3, so the output is 3 with the
            // day suffix.
            long months = (timeDifference % (1000L * 60 * 60 * 24 * 360)) / (1000L * 60 * 60 * 24 * 30);
            long days = (timeDifference % (1000L * 60 * 60 * 24 * 30)) / (1000L * 60 * 60 * 24);
            long hours = (timeDifference % (1000L * 60 * 60 * 24)) / (1000L * 60 * 60);
            long minutes = ((timeDifference % (1000L * 60 * 60 * 24)) % (1000L * 60 * 60)) / (1000L * 60);

            // Only the first positive unit is shown, checked from years down to minutes. Java
            // division truncates toward zero and % keeps the dividend's sign. A negative
            // difference therefore makes every unit zero or negative and falls through to "now",
            // as does anything under one minute, such as 59,999 ms.
            if (years > 0) {
                outputFormat = years + Sydalio.getString(MainApp.appContext.getResources(), R.string.pnl_year);
            } else if (months > 0) {
                outputFormat = months + Sydalio.getString(MainApp.appContext.getResources(), R.string.pnl_month);
            } else if (days > 0) {
                outputFormat = days + Sydalio.getString(MainApp.appContext.getResources(), R.string.pnl_day);
            } else if (hours > 0) {
                outputFormat = hours + Sydalio.getString(MainApp.appContext.getResources(), R.string.pnl_hour);
            } else if (minutes > 0) {
                outputFormat = minutes + Sydalio.getString(MainApp.appContext.getResources(), R.string.pnl_min);
            } else {
                outputFormat = Sydalio.getString(MainApp.appContext.getResources(), R.string.text_now);
            }
        } catch (ParseException e) {
            // On a parse failure outputFormat is still empty, so the empty string is returned.
            e.printStackTrace();
        }
        return outputFormat;
    }

    /**
     * Counts the loading placeholder as a row while it is in the list.
     */
    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * Picks the row kind; all comparisons ignore case. A null notificationType gives the empty
     * row. "task" gives telehealth when taskType is "telehealth", and reminder otherwise,
     * including when taskType is null. "custom" and "sitetaskAppointment" give read-only. "push"
     * gives telehealth for a "telehealth" taskType and push for anything else, "Document"
     * included. "appointment" gives telehealth, and any other value gives empty. So "Push" with
     * taskType "Document" returns viewTypePush.
     */
    @Override
    public int getItemViewType(int position) {
        // Checked first, so the placeholder position wins over whatever type the entry there has.
        if (position == notifications.size() - 1 && hasLoadingItem) {
            return viewTypeLoading;
        } else {

            if (notifications.get(position).notificationType != null) {
                if (notifications.get(position).notificationType.equalsIgnoreCase("task")) {
                    if (notifications.get(position).taskType != null) {
                        if (notifications.get(position).taskType.equalsIgnoreCase("telehealth")) {
                            return viewTypeTelehealth;
                        } else {
                            return viewTypeReminder;
                        }
                    }
                    return viewTypeReminder;
                } else if (notifications.get(position).notificationType.equalsIgnoreCase("custom")) {
                    return viewTypeReadOnly;
                } else if (notifications.get(position).notificationType.equalsIgnoreCase("push")) {
                    // Unlike in the "task" branch, a "push" entry must have a non-null taskType,
                    // or equalsIgnoreCase throws NullPointerException.
                    if (notifications.get(position).taskType.equalsIgnoreCase("telehealth")) {
                        return viewTypeTelehealth;
                    } else if (notifications.get(position).taskType.equalsIgnoreCase("Document")) {
                        return viewTypePush;
                    }
                    return viewTypePush;
                } else if (notifications.get(position).notificationType.equalsIgnoreCase("sitetaskAppointment")) {
                    return viewTypeReadOnly;
                } else if (notifications.get(position).notificationType.equalsIgnoreCase("appointment")) {
                    return viewTypeTelehealth;
                }
                return viewTypeEmpty;
            }
        }
        return viewTypeEmpty;
    }

    /**
     * Appends at the end and notifies that single insertion. If the loading placeholder is still
     * last, new entries land after it, and with hasLoadingItem set the newest entry is drawn as
     * the loading row. Callers should therefore call removeLoadingItem before adding a page.
     */
    public void addItem(NotificationDataModel notificationDataModel) {
        notifications.add(notificationDataModel);
        notifyItemInserted(notifications.size() - 1);
    }

    /**
     * Adds only entries not already in the list, as judged by NotificationDataModel.equals, each
     * through addItem so each gets its own insert notification. A duplicate inside the incoming
     * list is skipped once its first copy has been added. The contains check scans the whole list
     * for each incoming entry.
     */
    public void addItems(List<NotificationDataModel> notificationDataModels) {
        for (NotificationDataModel notification : notificationDataModels) {
            if (!notifications.contains(notification)) {
                addItem(notification);
            }
        }
    }

    /**
     * The flag must be set before the blank entry is appended, so that getItemViewType treats the
     * new last position as a loading row when it is bound.
     */
    public void addLoadingItem() {
        hasLoadingItem = true;
        NotificationDataModel notificationDataModel = new NotificationDataModel();
        addItem(notificationDataModel);
    }

    /**
     * Fills a new or recycled holder for its position, casting it to the class that matches
     * getItemViewType; the view type is recomputed for each branch test. With a confirmed
     * language, messages are looked up through Sydalio.getString with the entry's ML key and the
     * raw text; otherwise the raw text is shown. Views that a branch does not set keep whatever an
     * earlier binding left on a recycled holder.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NotificationDataModel notificationDataModel = notifications.get(position);
        // Only a null list element is skipped; the loading placeholder is a non-null model and
        // goes through the branches.
        if (notificationDataModel != null) {
            String notificationMLKey = notifications.get(position).notificationMlKey;
            if (getItemViewType(position) == viewTypeReminder) {
                if (notifications.get(position).notificationText != null) {
                    if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                        Sydalio.setText(((ReminderViewHolder) holder).messageText, Sydalio.getString(notificationMLKey, notifications.get(position).notificationText));
                    } else {
                        Sydalio.setText(((ReminderViewHolder) holder).messageText, notifications.get(position).notificationText);
                    }
                    // Length is measured on the text the TextView holds after translation and
                    // compared with maxCollapsedLength.
                    if (((ReminderViewHolder) holder).messageText.getText().length() > maxCollapsedLength) {
                        ((ReminderViewHolder) holder).showMoreButton.setVisibility(View.VISIBLE);
                    } else {
                        ((ReminderViewHolder) holder).showMoreButton.setVisibility(View.INVISIBLE);
                    }

                }


                // Holders are recycled, so the expand and collapse icons may carry state from an
                // earlier row. This keeps at most one of them visible, favouring the collapse icon
                // when it is already shown.
                if (((ReminderViewHolder) holder).hideMoreButton.getVisibility() == View.VISIBLE) {

                    ((ReminderViewHolder) holder).showMoreButton.setVisibility(View.INVISIBLE);
                } else if (((ReminderViewHolder) holder).showMoreButton.getVisibility() == View.VISIBLE) {

                    ((ReminderViewHolder) holder).hideMoreButton.setVisibility(View.INVISIBLE);
                }

                if (((ReminderViewHolder) holder).hideMoreButton.getVisibility() == View.VISIBLE) {

                    ((ReminderViewHolder) holder).showMoreButton.setVisibility(View.INVISIBLE);
                } else if (((ReminderViewHolder) holder).showMoreButton.getVisibility() == View.VISIBLE) {

                    ((ReminderViewHolder) holder).hideMoreButton.setVisibility(View.INVISIBLE);
                }

                // A triggered time gets a relative label. If formatTimeAgo yields the localized
                // "now" text, that text is shown alone; otherwise the result goes into the
                // rsb_range_ago template. formatTimeAgo runs up to three times here, each time
                // against the reference time at that moment.
                if (notifications.get(position).localnotificationTriggeredTime != null) {
                    if (formatTimeAgo(notifications.get(position).localnotificationTriggeredTime).equalsIgnoreCase(Sydalio.getString(MainApp.appContext.getResources(), R.string.text_now))) {
                        Sydalio.setText((((ReminderViewHolder) holder).timeText), formatTimeAgo(notifications.get(position).localnotificationTriggeredTime));
                    } else {
                        // For example, a result of 3 with the day suffix is formatted into the
                        // template's placeholder to give the full "ago" text.
                        String times = String.format(Sydalio.getString(MainApp.appContext, R.string.rsb_range_ago), formatTimeAgo(notifications.get(position).localnotificationTriggeredTime));
                        Sydalio.setText((((ReminderViewHolder) holder).timeText), times);
                    }
                } else {
                    // Without a triggered time, the label comes from getNotificationTimeLabel,
                    // which is empty unless its travel conditions hold.
                    Sydalio.setText((((ReminderViewHolder) holder).timeText), getNotificationTimeLabel(notifications.get(position)));
                }

                // A null taskType leaves the title as an earlier binding set it; an empty taskType
                // uses the custom notification title, and any other value uses the activity title.
                if (notifications.get(position).taskType != null) {
                    if (TextUtils.isEmpty(notifications.get(position).taskType)) {
                        Sydalio.setText((((ReminderViewHolder) holder).titleText), Sydalio.getString(MainApp.appContext.getResources(), R.string.custom_notification_title));
                    } else {
                        Sydalio.setText(((ReminderViewHolder) holder).titleText, Sydalio.getString(MainApp.appContext.getResources(), R.string.activity_notification_title));
                    }
                }
            } else if (getItemViewType(position) == viewTypeTelehealth) {

                // With a confirmed language, the key is chosen in order: notificationMlKey if
                // non-empty, else callRemindersMlKey if non-empty, else the raw text. Both keys
                // must be non-null here, since isEmpty is called on them.
                if (notifications.get(position).notificationText != null) {
                    if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                        if (notificationMLKey.isEmpty()) {
                            if (notifications.get(position).callRemindersMlKey.isEmpty()) {
                                Sydalio.setText(((TelehealthViewHolder) holder).messageText, notifications.get(position).notificationText);
                            } else {
                                Sydalio.setText(((TelehealthViewHolder) holder).messageText, Sydalio.getString(notifications.get(position).callRemindersMlKey, notifications.get(position).notificationText));
                            }
                        } else {
                            Sydalio.setText(((TelehealthViewHolder) holder).messageText, Sydalio.getString(notificationMLKey, notifications.get(position).notificationText));
                        }
                    } else {
                        Sydalio.setText(((TelehealthViewHolder) holder).messageText, notifications.get(position).notificationText);
                    }
                    // A "Missed" entry shows the show-more button even for a short message,
                    // because expanding it is what reveals the call study team link in onClick.
                    // eventType must be non-null for these checks.
                    if (((TelehealthViewHolder) holder).messageText.getText().length() > maxCollapsedLength) {
                        ((TelehealthViewHolder) holder).showMoreButton.setVisibility(View.VISIBLE);
                        if (notifications.get(position).eventType.equalsIgnoreCase("Missed")) {
                            ((TelehealthViewHolder) holder).showMoreButton.setVisibility(View.VISIBLE);
                        }
                    } else if (notifications.get(position).eventType.equalsIgnoreCase("Missed")) {

                        ((TelehealthViewHolder) holder).showMoreButton.setVisibility(View.VISIBLE);
                    } else {
                        ((TelehealthViewHolder) holder).showMoreButton.setVisibility(View.INVISIBLE);
                    }
                    if (((TelehealthViewHolder) holder).hideMoreButton.getVisibility() == View.VISIBLE) {

                        ((TelehealthViewHolder) holder).showMoreButton.setVisibility(View.INVISIBLE);
                    } else if (((TelehealthViewHolder) holder).showMoreButton.getVisibility() == View.VISIBLE) {

                        ((TelehealthViewHolder) holder).hideMoreButton.setVisibility(View.INVISIBLE);
                    }
                } else if (notifications.get(position).eventType.equalsIgnoreCase("Missed")) {
                    ((TelehealthViewHolder) holder).showMoreButton.setVisibility(View.VISIBLE);
                }

                if (notifications.get(position).localnotificationTriggeredTime != null) {
                    if (formatTimeAgo(notifications.get(position).localnotificationTriggeredTime).equalsIgnoreCase(Sydalio.getString(MainApp.appContext.getResources(), R.string.text_now))) {
                        Sydalio.setText((((TelehealthViewHolder) holder).timeText), formatTimeAgo(notifications.get(position).localnotificationTriggeredTime));
                    } else {
                        String times = String.format(Sydalio.getString(MainApp.appContext, R.string.rsb_range_ago), formatTimeAgo(notifications.get(position).localnotificationTriggeredTime));
                        Sydalio.setText((((TelehealthViewHolder) holder).timeText), times);

                    }
                } else {
                    Sydalio.setText((((TelehealthViewHolder) holder).timeText), getNotificationTimeLabel(notifications.get(position)));
                }

                // The title is made visible for any entry with a taskType, then set by the same
                // empty versus non-empty rule as the reminder row. A null taskType leaves both the
                // text and the visibility as they were.
                if (notifications.get(position).taskType != null) {
                    ((TelehealthViewHolder) holder).titleText.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(notifications.get(position).taskType)) {
                        Sydalio.setText(((TelehealthViewHolder) holder).titleText, Sydalio.getString(MainApp.appContext.getResources(), R.string.custom_notification_title));
                    } else {
                        Sydalio.setText(((TelehealthViewHolder) holder).titleText, Sydalio.getString(MainApp.appContext.getResources(), R.string.activity_notification_title));
                    }

                    // For the three site task appointment events, notificationTitle replaces the
                    // generic title; this is the same test as isSiteTaskAppointment.
                    if (notifications.get(position).eventType.equalsIgnoreCase("siteTaskAppointmentSchedule") || notifications.get(position).eventType.equalsIgnoreCase("siteTaskAppointmentReSchedule") || notifications.get(position).eventType.equalsIgnoreCase("siteTaskAppointmentSiteCancelled")) {
                        Sydalio.setText(((TelehealthViewHolder) holder).titleText, notifications.get(position).notificationTitle);
                    }
                }

            } else if (getItemViewType(position) == viewTypeReadOnly) {

                // Read-only rows follow the reminder rules for message, time and title.
                if (notifications.get(position).notificationText != null) {
                    if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                        Sydalio.setText(((ReadOnlyViewHolder) holder).messageText, Sydalio.getString(notificationMLKey, notifications.get(position).notificationText));
                    } else {
                        Sydalio.setText(((ReadOnlyViewHolder) holder).messageText, notifications.get(position).notificationText);
                    }
                    if (((ReadOnlyViewHolder) holder).messageText.getText().length() > maxCollapsedLength) {

                        ((ReadOnlyViewHolder) holder).showMoreButton.setVisibility(View.VISIBLE);
                    } else {
                        ((ReadOnlyViewHolder) holder).showMoreButton.setVisibility(View.INVISIBLE);
                    }
                }
                if (((ReadOnlyViewHolder) holder).hideMoreButton.getVisibility() == View.VISIBLE) {

                    ((ReadOnlyViewHolder) holder).showMoreButton.setVisibility(View.INVISIBLE);
                } else if (((ReadOnlyViewHolder) holder).showMoreButton.getVisibility() == View.VISIBLE) {

                    ((ReadOnlyViewHolder) holder).hideMoreButton.setVisibility(View.INVISIBLE);
                }
                if (notifications.get(position).localnotificationTriggeredTime != null) {
                    if (formatTimeAgo(notifications.get(position).localnotificationTriggeredTime).equalsIgnoreCase(Sydalio.getString(MainApp.appContext.getResources(), R.string.text_now))) {
                        Sydalio.setText((((ReadOnlyViewHolder) holder).timeText), formatTimeAgo(notifications.get(position).localnotificationTriggeredTime));
                    } else {
                        String times = String.format(Sydalio.getString(MainApp.appContext, R.string.rsb_range_ago), formatTimeAgo(notifications.get(position).localnotificationTriggeredTime));
                        Sydalio.setText((((ReadOnlyViewHolder) holder).timeText), times);

                    }
                } else {
                    Sydalio.setText((((ReadOnlyViewHolder) holder).timeText), getNotificationTimeLabel(notifications.get(position)));
                }
                if (notifications.get(position).taskType != null) {
                    if (TextUtils.isEmpty(notifications.get(position).taskType)) {
                        Sydalio.setText((((ReadOnlyViewHolder) holder).titleText), Sydalio.getString(MainApp.appContext.getResources(), R.string.custom_notification_title));

                    } else {
                        Sydalio.setText((((ReadOnlyViewHolder) holder).titleText), Sydalio.getString(MainApp.appContext.getResources(), R.string.activity_notification_title));

                    }
                }
            } else if (getItemViewType(position) == viewTypePush) {
                // Push messages are shown as received, without the ML key lookup the other rows
                // use.
                if (notifications.get(position).notificationText != null) {
                    Sydalio.setText((((PushViewHolder) holder).messageText), notifications.get(position).notificationText);

                    if (((PushViewHolder) holder).messageText.getText().length() > maxCollapsedLength) {
                        ((PushViewHolder) holder).showMoreButton.setVisibility(View.VISIBLE);
                    } else {
                        ((PushViewHolder) holder).showMoreButton.setVisibility(View.INVISIBLE);
                    }
                }
                if (((PushViewHolder) holder).hideMoreButton.getVisibility() == View.VISIBLE) {

                    ((PushViewHolder) holder).showMoreButton.setVisibility(View.INVISIBLE);
                } else if (((PushViewHolder) holder).showMoreButton.getVisibility() == View.VISIBLE) {

                    ((PushViewHolder) holder).hideMoreButton.setVisibility(View.INVISIBLE);
                }

                if (notifications.get(position).localnotificationTriggeredTime != null) {
                    if (formatTimeAgo(notifications.get(position).localnotificationTriggeredTime).equalsIgnoreCase(Sydalio.getString(MainApp.appContext.getResources(), R.string.text_now))) {
                        Sydalio.setText((((PushViewHolder) holder).timeText), formatTimeAgo(notifications.get(position).localnotificationTriggeredTime));
                    } else {
                        String times = String.format(Sydalio.getString(MainApp.appContext, R.string.rsb_range_ago), formatTimeAgo(notifications.get(position).localnotificationTriggeredTime));
                        Sydalio.setText((((PushViewHolder) holder).timeText), times);

                    }
                } else {
                    Sydalio.setText((((PushViewHolder) holder).timeText), getNotificationTimeLabel(notifications.get(position)));
                }


                // Three English titles are swapped for localized strings, compared ignoring case:
                // "Reminder", "Task notification" and "Notification". Any other title is shown as
                // sent, and a null title leaves the title view unchanged.
                if (notifications.get(position).notificationTitle != null) {
                    ((PushViewHolder) holder).titleText.setVisibility(View.VISIBLE);
                    if (notifications.get(position).notificationTitle.equalsIgnoreCase("Reminder")) {
                        Sydalio.setText((((PushViewHolder) holder).titleText), Sydalio.getString(context.getResources(), R.string.reminder));
                    } else if (notifications.get(position).notificationTitle.equalsIgnoreCase("Task notification")) {
                        Sydalio.setText((((PushViewHolder) holder).titleText), Sydalio.getString(context.getResources(), R.string.pnl_task_notification));
                    } else if (notifications.get(position).notificationTitle.equalsIgnoreCase("Notification")) {
                        Sydalio.setText((((PushViewHolder) holder).titleText), Sydalio.getString(context.getResources(), R.string.custom_notification_title));
                    } else {
                        Sydalio.setText(((PushViewHolder) holder).titleText, notifications.get(position).notificationTitle);
                    }
                }

            } else if (getItemViewType(position) == viewTypeLoading) {
                // The catch covers the holder cast and the progress bar update; a failure is
                // printed and the row is left as it is.
                try {
                    if (loadingHidden) {
                        ((LoadingViewHolder) holder).progressBar.setVisibility(View.GONE);
                    } else {
                        ((LoadingViewHolder) holder).progressBar.setVisibility(View.VISIBLE);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (getItemViewType(position) == viewTypeEmpty) {

            }
        }
    }


    /**
     * Inflates the layout for the view type without attaching it to parent. Any value that matches
     * none of the other ids, viewTypeEmpty included, gets the empty layout and holder.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == viewTypeReminder) {
            View view = inflater.inflate(R.layout.item_remainder_notification, parent, false);
            return new ReminderViewHolder(view);
        } else if (viewType == viewTypeTelehealth) {
            View view = inflater.inflate(R.layout.item_th_notification, parent, false);
            return new TelehealthViewHolder(view);
        } else if (viewType == viewTypeReadOnly) {
            View view = inflater.inflate(R.layout.item_readonly_notification, parent, false);
            return new ReadOnlyViewHolder(view);
        } else if (viewType == viewTypePush) {
            View view = inflater.inflate(R.layout.item_push_notification, parent, false);
            return new PushViewHolder(view);
        } else if (viewType == viewTypeLoading) {
            View view = inflater.inflate(R.layout.item_loading_notification, parent, false);
            return new LoadingViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_empty_notification, parent, false);
            return new EmptyViewHolder(view);
        }
    }

    /**
     * Returns the entry at pos from the backing list; an index outside it throws
     * IndexOutOfBoundsException.
     */
    public NotificationDataModel getItem(int pos) {
        return notifications.get(pos);
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public List<NotificationDataModel> getItems() {
        return notifications;
    }


    /**
     * Passes the number unchanged to PhoneUtils.openDialer with the adapter's context.
     */
    public void dialNumber(String phoneNumber) {
        PhoneUtils.openDialer(context, phoneNumber);
    }


    /**
     * Clears the loading flag and removes the last entry, whatever it is, as long as it is
     * non-null. This is correct only while the placeholder is still last, that is, when nothing
     * was appended after addLoadingItem.
     */
    public void removeLoadingItem() {
        hasLoadingItem = false;
        int itemPos = notifications.size() - 1;
        // an empty list (the first page failed to load) has no loading row to remove
        if (itemPos >= 0 && getItem(itemPos) != null) {
            // The entry is removed before the notification so the list size matches what
            // RecyclerView is told.
            notifications.remove(itemPos);
            notifyItemRemoved(itemPos);
        }
    }


    /**
     * Holder for telehealth rows, including missed calls. It expands and collapses the message,
     * toggles the call study team link for "Missed" entries, and routes a row tap by eventType.
     * Each click listener is this holder's onClick.
     */
    public class TelehealthViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout rootLayout;
        TextView messageText;
        TextView titleText;
        TextView callStudyTeamText;
        TextView timeText;
        TextView agoText;
        ImageView showMoreButton;
        ImageView hideMoreButton;

        /**
         * The call study team label is set once here from resources, not on each bind.
         */
        TelehealthViewHolder(View view) {
            super(view);
            this.rootLayout = view.findViewById(R.id.rlView);
            this.messageText = view.findViewById(R.id.textMassage);
            this.titleText = view.findViewById(R.id.textMassageTitle);
            this.callStudyTeamText = view.findViewById(R.id.txCallStudyTeam);
            this.timeText = view.findViewById(R.id.textMassageTime);
            this.agoText = view.findViewById(R.id.textAgo);
            this.showMoreButton = view.findViewById(R.id.imgShowFullMessage);
            this.hideMoreButton = view.findViewById(R.id.imgHideMessage);
            this.hideMoreButton.setOnClickListener(this::onClick);
            this.showMoreButton.setOnClickListener(this::onClick);
            Sydalio.setText(this.callStudyTeamText, Sydalio.getString(MainApp.appContext.getResources(), R.string.call_study_team));
            this.callStudyTeamText.setOnClickListener(this::onClick);
            this.rootLayout.setOnClickListener(this::onClick);

        }

        /**
         * Receives today's scheduled tasks for a tapped telehealth row whose eventType is
         * non-empty and neither "th_appointment" nor "Missed". A non-empty list starts the
         * matching task, or closes the drawer again for "dynamicAddActivity"; site task
         * appointment entries get no further action. A null or empty list shows the error dialog.
         * The position is read when the result arrives, not when the row was tapped.
         */
        private void onCallTasksLoaded(List tasks) throws Exception {
            if (tasks != null && tasks.size() > 0) {
                if (!isSiteTaskAppointment(getAdapterPosition())) {
                    if (notifications.get(getAdapterPosition()).eventType.equalsIgnoreCase("dynamicAddActivity")) {
                        openNotificationTarget(rootLayout);
                    } else {
                        handleTaskSchedules(tasks, notifications.get(getAdapterPosition()).taskInstanceId);
                    }
                }
            } else {
                showErrorDialog();
            }
        }

        /**
         * Same routing as onCallTasksLoaded but without the site task appointment check; it serves
         * rows whose eventType is empty.
         */
        private void onTasksLoaded(List tasks) throws Exception {
            if (tasks != null && tasks.size() > 0) {
                if (notifications.get(getAdapterPosition()).eventType.equalsIgnoreCase("dynamicAddActivity")) {
                    openNotificationTarget(rootLayout);
                } else {
                    handleTaskSchedules(tasks, notifications.get(getAdapterPosition()).taskInstanceId);
                }
            } else {
                showErrorDialog();
            }
        }

        /**
         * Handles the four clickable views by id. Show expands the message to several lines and,
         * for "Missed" entries, toggles the call study team link; hide collapses the message and
         * hides the link. A row tap closes the drawer, clears bold text and dispatches on
         * eventType. The call link dials only when Util.isNetworkAvailable reports a connection.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgShowFullMessage:
                    messageText.setTypeface(null, Typeface.NORMAL);
                    showMoreButton.setVisibility(View.INVISIBLE);
                    hideMoreButton.setVisibility(View.VISIBLE);
                    messageText.setSingleLine(false);
                    // The TextUtils check keeps a null or empty eventType from reaching
                    // equalsIgnoreCase.
                    if (!TextUtils.isEmpty(notifications.get(getAdapterPosition()).eventType) && notifications.get(getAdapterPosition()).eventType.equalsIgnoreCase("Missed")) {
                        if (callStudyTeamText.getVisibility() == View.VISIBLE) {
                            callStudyTeamText.setVisibility(View.GONE);
                        } else {
                            callStudyTeamText.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

                case R.id.imgHideMessage:
                    showMoreButton.setVisibility(View.VISIBLE);
                    hideMoreButton.setVisibility(View.INVISIBLE);
                    messageText.setSingleLine(true);
                    if (callStudyTeamText.getVisibility() == View.VISIBLE) {
                        callStudyTeamText.setVisibility(View.GONE);
                    }
                    break;

                // On a row tap, "th_appointment" checks the telehealth session and "Missed" does
                // nothing further. Other non-empty types with a taskInstanceId load tasks into
                // onCallTasksLoaded, and an empty type with a taskInstanceId loads them into
                // onTasksLoaded.
                case R.id.rlView:
                    openNotificationTarget(rootLayout);
                    messageText.setTypeface(null, Typeface.NORMAL);

                    if (!TextUtils.isEmpty(notifications.get(getAdapterPosition()).eventType)) {
                        if (notifications.get(getAdapterPosition()).eventType.equalsIgnoreCase("th_appointment")) {
                            checkTelehealthStatus();
                        } else {
                            if (!notifications.get(getAdapterPosition()).eventType.equalsIgnoreCase("Missed")) {
                                if (notifications.get(getAdapterPosition()).taskInstanceId != null) {
                                    // The query runs on the RxJava io scheduler and delivers on
                                    // the Android main thread, which the dialogs and Handler in
                                    // the callbacks need. The subscription is registered with
                                    // DisposableHolder, and errors are only printed.
                                    DisposableHolder.addDisposable(taskScheduleManager.getTodayScheduledTasksByDay(context).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(this::onCallTasksLoaded, Throwable::printStackTrace));
                                }
                            }
                        }

                    } else {
                        if (notifications.get(getAdapterPosition()).taskInstanceId != null) {
                            DisposableHolder.addDisposable(taskScheduleManager.getTodayScheduledTasksByDay(context).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(this::onTasksLoaded, Throwable::printStackTrace));
                        }
                    }
                    break;

                // Without a network, nothing happens and no message is shown.
                case R.id.txCallStudyTeam:
                    if (Util.isNetworkAvailable(context)) {
                        callStudyTeam();
                    }
                    break;

            }
        }
    }


    /**
     * Holder for push rows. A row tap loads today's tasks when the entry has a taskInstanceId, and
     * otherwise falls back to the "justInTime" handling directly.
     */
    public class PushViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout rootLayout;
        TextView messageText;
        TextView titleText;
        TextView timeText;
        TextView agoText;
        ImageView showMoreButton;
        ImageView hideMoreButton;

        PushViewHolder(View view) {
            super(view);
            this.rootLayout = view.findViewById(R.id.rlView);
            this.messageText = view.findViewById(R.id.textMassageRd);
            this.titleText = view.findViewById(R.id.textMassageTitle);
            this.timeText = view.findViewById(R.id.textMassageTime);
            this.showMoreButton = view.findViewById(R.id.imgShowFullMessage);
            this.hideMoreButton = view.findViewById(R.id.imgHideMessage);
            this.agoText = view.findViewById(R.id.textAgo);
            this.rootLayout.setOnClickListener(this::onClick);
            this.hideMoreButton.setOnClickListener(this::onClick);
            this.showMoreButton.setOnClickListener(this::onClick);

        }

        /**
         * With tasks and a non-empty taskInstanceId, it behaves like the other task callbacks.
         * Otherwise, "onDemand" closes the drawer. "justInTime" opens documents when taskType is
         * "resendDocument" and closes the drawer for any other taskType. Any other eventType shows
         * the error dialog. eventType, and for "justInTime" also taskType, must be non-null.
         */
        private void onPushTasksLoaded(List tasks) throws Exception {
            if (tasks != null && tasks.size() > 0 && !TextUtils.isEmpty(notifications.get(getAdapterPosition()).taskInstanceId)) {
                if (notifications.get(getAdapterPosition()).eventType.equalsIgnoreCase("dynamicAddActivity")) {
                    openNotificationTarget(rootLayout);
                } else {
                    handleTaskSchedules(tasks, notifications.get(getAdapterPosition()).taskInstanceId);
                }
            } else {
                if (notifications.get(getAdapterPosition()).eventType.equalsIgnoreCase("onDemand")) {
                    openNotificationTarget(rootLayout);
                } else {
                    if (notifications.get(getAdapterPosition()).eventType.equalsIgnoreCase("justInTime")) {
                        if (notifications.get(getAdapterPosition()).taskType.equalsIgnoreCase("resendDocument")) {
                            openDocuments();
                        } else {
                            openNotificationTarget(rootLayout);
                        }
                    } else {
                        showErrorDialog();
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgShowFullMessage:
                    messageText.setTypeface(null, Typeface.NORMAL);
                    showMoreButton.setVisibility(View.INVISIBLE);
                    hideMoreButton.setVisibility(View.VISIBLE);
                    messageText.setSingleLine(false);
                    break;

                case R.id.imgHideMessage:
                    showMoreButton.setVisibility(View.VISIBLE);
                    hideMoreButton.setVisibility(View.INVISIBLE);
                    messageText.setSingleLine(true);
                    break;

                case R.id.rlView:
                    openNotificationTarget(rootLayout);
                    messageText.setTypeface(null, Typeface.NORMAL);
                    // Both a null and an empty id skip the task query.
                    if (notifications.get(getAdapterPosition()).taskInstanceId != null && !notifications.get(getAdapterPosition()).taskInstanceId.equals("")) {
                        try {
                            // The catch covers only exceptions while building and subscribing;
                            // errors from the query itself go to printStackTrace in the
                            // subscriber.
                            DisposableHolder.addDisposable((taskScheduleManager.getTodayScheduledTasksByDay(context)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(this::onPushTasksLoaded, Throwable::printStackTrace));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Without an id, only "justInTime" entries do more than close the drawer;
                        // eventType must be non-null here.
                        if (notifications.get(getAdapterPosition()).eventType.equalsIgnoreCase("justInTime")) {
                            if (notifications.get(getAdapterPosition()).taskType.equalsIgnoreCase("resendDocument")) {
                                openDocuments();
                            } else {
                                openNotificationTarget(rootLayout);
                            }
                        }
                    }
                    break;
            }
        }
    }


    /**
     * Holder for reminder rows; a tap with a non-null taskInstanceId looks up today's tasks and
     * starts the matching one.
     */
    public class ReminderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout rootLayout;
        TextView titleText;
        TextView messageText;
        TextView timeText;
        ImageView showMoreButton;
        ImageView hideMoreButton;
        TextView agoText;

        ReminderViewHolder(View view) {
            super(view);
            this.rootLayout = view.findViewById(R.id.rlView);
            this.titleText = view.findViewById(R.id.textMassageTitle);
            this.messageText = view.findViewById(R.id.textMassager);
            this.timeText = view.findViewById(R.id.textMassageTime);
            this.showMoreButton = view.findViewById(R.id.imgShowFullMessage);
            this.hideMoreButton = view.findViewById(R.id.imgHideMessage);
            this.agoText = view.findViewById(R.id.textAgo);
            this.rootLayout.setOnClickListener(this::onClick);
            this.hideMoreButton.setOnClickListener(this::onClick);
            this.showMoreButton.setOnClickListener(this::onClick);
        }

        /**
         * Same routing as TelehealthViewHolder.onTasksLoaded: "dynamicAddActivity" closes the
         * drawer, any other eventType goes to handleTaskSchedules, and a null or empty list shows
         * the error dialog.
         */
        private void onReminderTasksLoaded(List tasks) throws Exception {
            if (tasks != null && tasks.size() > 0) {
                if (notifications.get(getAdapterPosition()).eventType.equalsIgnoreCase("dynamicAddActivity")) {
                    openNotificationTarget(rootLayout);
                } else {
                    handleTaskSchedules(tasks, notifications.get(getAdapterPosition()).taskInstanceId);
                }
            } else {
                showErrorDialog();
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgShowFullMessage:
                    messageText.setTypeface(null, Typeface.NORMAL);
                    showMoreButton.setVisibility(View.INVISIBLE);
                    hideMoreButton.setVisibility(View.VISIBLE);
                    messageText.setSingleLine(false);
                    break;

                case R.id.imgHideMessage:
                    showMoreButton.setVisibility(View.VISIBLE);
                    hideMoreButton.setVisibility(View.INVISIBLE);
                    messageText.setSingleLine(true);
                    break;

                case R.id.rlView:
                    openNotificationTarget(rootLayout);
                    messageText.setTypeface(null, Typeface.NORMAL);

                    // An empty id is still queried and reaches handleTaskSchedules, where it shows
                    // the error dialog unless some schedule's taskInstanceUUID is also empty.
                    // eventType is not checked here, but onReminderTasksLoaded needs it to be
                    // non-null.
                    if (notifications.get(getAdapterPosition()).taskInstanceId != null) {
                        DisposableHolder.addDisposable(taskScheduleManager.getTodayScheduledTasksByDay(context).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(this::onReminderTasksLoaded, Throwable::printStackTrace));
                    }
                    break;
            }
        }
    }


    /**
     * Holder for read-only rows, used for "custom" and "sitetaskAppointment" notifications; it
     * expands and collapses the message and debounces taps.
     */
    public class ReadOnlyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout rootLayout;
        TextView titleText;
        TextView messageText;
        TextView timeText;
        TextView agoText;
        ImageView showMoreButton;
        ImageView hideMoreButton;

        ReadOnlyViewHolder(View view) {
            super(view);
            this.rootLayout = view.findViewById(R.id.rlView);
            this.titleText = view.findViewById(R.id.textMassageTitle);
            this.messageText = view.findViewById(R.id.textMassageRd);

            this.timeText = view.findViewById(R.id.textMassageTime);
            this.showMoreButton = view.findViewById(R.id.imgShowFullMessage);
            this.hideMoreButton = view.findViewById(R.id.imgHideMessage);
            this.agoText = view.findViewById(R.id.textAgo);
            this.rootLayout.setOnClickListener(this::onClick);
            this.hideMoreButton.setOnClickListener(this::onClick);
            this.showMoreButton.setOnClickListener(this::onClick);

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgShowFullMessage:
                    messageText.setTypeface(null, Typeface.NORMAL);
                    showMoreButton.setVisibility(View.INVISIBLE);
                    hideMoreButton.setVisibility(View.VISIBLE);
                    messageText.setSingleLine(false);
                    break;

                case R.id.imgHideMessage:
                    showMoreButton.setVisibility(View.VISIBLE);
                    hideMoreButton.setVisibility(View.INVISIBLE);
                    messageText.setSingleLine(true);
                    break;

                // A tap starts no task; it only closes the drawer and clears bold text.
                case R.id.rlView:
                    openNotificationTarget(rootLayout);
                    messageText.setTypeface(null, Typeface.NORMAL);
                    break;
            }
        }
    }


    /**
     * Holder for entries with a null or unrecognised notificationType; onBindViewHolder sets
     * nothing on it.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }


    /**
     * Holder for the paging placeholder; onBindViewHolder shows or hides its progress bar
     * according to loadingHidden.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;
        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }


}
