package com.thread.TURBO.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.task_schedule.TaskSchedule;
import com.thread.TURBO.task_schedule.TaskScheduleDBHelper;
import com.thread.TURBO.ui.fragment.tasks.TasksFragment;

import org.talberia.backbone.model.SchedulesAndTasksModel;

import studybackend.StudyBackend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays a person's actions on the app under Robolectric, as a phone would: launches the manifest's
 * launcher activity, brings up each activity the app starts, and finishes those that finish.
 * One action a line: tap id:NAME | tap text:TEXT (<day+N> in TEXT: the day of the month N days on), type id:NAME TEXT (TEXT <code:NAME>: the code
 * e-mailed to participant NAME, for creating a user name or resetting the password), back, wait [SECONDS], dump, shot NAME,
 * participant add EMAIL PASSWORD [USERNAME] (the study backend stand-in learns a participant), participant code
 * EMAIL and participant reset EMAIL PASSWORD (the password-reset code e-mailed to a participant:
 * print it, or use it to set a new password), participant notify EMAIL [read] [task:TASKID] TEXT
 * (the study sends the participant a notification; a reminder of today's TASKID), staff add USERNAME PASSWORD ROLE (a member of the
 * site staff, for the portal sign-in), touch3 id:NAME (three fingers on a view), draw id:NAME (a finger
 * drawn across a view, as a signature), study datavant (the study's DataVant feature on), study invitation
 * email|phone, study cohorts and study validic (the study joined by invitation, with several cohorts, or
 * offering Validic apps at sign-up; the app starts again), participant invite EMAIL|+CC-NUMBER CODE [FIRST LAST], <code:+CC-NUMBER> (the code sent by SMS), mode cognito (the
 * build's sign-in mode, the manifest's CognitoAuth, switched to Cognito), mode instance (the build,
 * the manifest's InstanceApp, switched to the multi-study instance app), restart (the
 * app is started again: its screens close, the process starts anew, the launcher opens); lines
 * starting with # are comments. task open TASKID: the activities tab starts the study's task;
 * backend uploads: prints what the participants uploaded (survey answers); backend refuse|accept
 * EMAIL: the backend refuses the participant's uploads, or takes them again; slide id:NAME FRACTION: a
 * finger put down on a slider at that fraction of its width and lifted; pick id:NAME|text:SHOWN TEXT: the
 * entry TEXT chosen from a drop-down list (found by its id or by the entry it shows); alarms [fire]:
 * the alarms set (the earliest goes off); notifications, notification tap [ID]; participant push
 * EMAIL TEXT (a push message from the study), participant session|expire EMAIL (token renewals,
 * the session running out); network off|on; participant socket EMAIL ACTIONTYPE (the study's web
 * socket sends the participant a message, onDemandActivity releasing the study's on-demand activities);
 * home (the app left for the home screen); rotate (the device turns: its screens are made again).
 */
public class AppDriver {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** Who started each screen (the system hands a screen's result to the one that started it): by the start's intent, then by the screen. */
    private final java.util.Map<Object, Activity> starters = java.util.Collections.synchronizedMap(new java.util.IdentityHashMap<>());
    private final java.util.Set<ActivityController<? extends Activity>> turned = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    private final PrintStream out;
    private final File shotDir;
    private final StudyBackend backend;

    public AppDriver(PrintStream out, File shotDir) {
        this(out, shotDir, null);
    }

    /** A driver whose script may also tell the study backend stand-in about participants. */
    public AppDriver(PrintStream out, File shotDir, StudyBackend backend) {
        this.out = out;
        this.shotDir = shotDir;
        this.backend = backend;
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().addMonitor(new android.app.Instrumentation.ActivityMonitor() {
            @Override
            public android.app.Instrumentation.ActivityResult onStartActivity(android.content.Context who, Intent intent, android.os.Bundle options) {
                if (who instanceof Activity) starters.put(intent, (Activity) who);
                return null;
            }
        });
    }

    /** A test's driver: the app's settings point at the backend stand-in; screenshots go to target/test-shots. */
    public static AppDriver on(StudyBackend backend) {
        StartApp.pointAt(backend);
        return new AppDriver(System.out, new File("target/test-shots"), backend);
    }

    /** From the first screen to the sign-in step: United States, the confirmation, then onboarding's Sign in. */
    public void openSignIn() {
        openOnboarding();
        tap("id:tvSignIn");
    }

    /** From the first screen (United States, English) to onboarding's "Join the study". */
    public void openJoin() {
        openOnboarding();
        tap("id:btJoinStudy");
    }

    private void openOnboarding() {
        tap("id:country_container");
        tap("text:United States");
        tap("id:nextBtn");
        tap("id:btn_next");
    }

    /** The end of a join, after its verification: the passcode 1357, thank you's Start, then the activities tab. */
    public void finishJoining() {
        type("id:pincode", "1357");
        type("id:pincode", "1357");
        tap("id:submit");
        tap("text:Start");
        waitFor(2);
    }

    /**
     * From the first screen to the activities tab: signs in, creates the passcode 1234 and turns
     * down the notification prompt (when it shows).
     */
    public void signIn(String email, String password) {
        openSignIn();
        enterCredentials(email, password);
        type("id:pincode", "1234");
        type("id:pincode", "1234");
        tap("id:submit");
        // the notification prompt comes at most twice (its count is kept with the app, past a test)
        if (find("id:button2") != null) tap("id:button2");
    }

    /** From the main screen: the profile's documents, the document to sign opened and its first page passed. */
    public void openDocumentToSign() {
        tap("text:Profile");
        tap("id:documents");
        waitFor(0);
        tap("text:Sign");
        waitFor(0);
        tap("id:nextBtn");
    }

    /** On a sign-in screen (the participant's or the portal's): e-mail and password typed, then Sign in. */
    public void enterCredentials(String email, String password) {
        type("id:et_email", email);
        type("id:et_pswd", password);
        tap("id:bt_next");
    }

    /** Launches the activity that the manifest names as the launcher. */
    public Activity launch() {
        installProviders();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        if (found.isEmpty()) throw new AssertionError("no launcher activity in the manifest");
        start(launcher.setClassName(app, found.get(0).activityInfo.name));
        settle();
        return current();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    public void run(List<String> script) throws Exception {
        for (String raw : script) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            out.println("> " + line);
            String[] words = line.split(" ", 3);
            switch (words[0]) {
                case "tap": tap(dated(words.length > 2 ? words[1] + " " + words[2] : words[1])); break;
                case "type": type(words[1], words.length > 2 ? emailed(words[2]) : ""); break;
                case "back": back(); break;
                case "wait": waitFor(words.length > 1 ? Integer.parseInt(words[1]) : 0); break;
                case "dump": dump(); break;
                case "shot": shot(words.length > 1 ? words[1] : "screen"); break;
                case "participant": participant(line.split(" ")); break;
                case "staff": staff(line.split(" ")); break;
                case "mode": signInMode(words[1]); break;
                case "touch3": touchThree(words[1]); break;
                case "draw": draw(words[1]); break;
                case "study": if (words[1].matches("invitation|cohorts|validic")) studyChange(words); else studyFeature(words[1]); break;
                case "restart": restart(); break;
                case "home": home(); break;
                case "rotate": rotate(); break;
                case "task": task(words); break;
                case "backend": backend(words); break;
                case "slide": slide(words[1], Float.parseFloat(words[2])); break;
                case "pick": pick(words[1], words[2]); break;
                case "alarms": alarms(words); break;
                case "network": network(words[1].equals("on")); break;
                case "notifications": case "notification": notifications(words); break;
                case "device": device(line.split(" ")); break;
                case "item": item(words[1] + (words.length > 2 ? " " + words[2] : "")); break;
                case "web": webFollow(); break;
                case "keyboard": case "ime": case "pull": profileInput(words); break;
                case "site": backend.startConfirmedBySite.add(backend.byEmail(words[2]).id); break;
                case "document": document(line.split(" ")); break;
                case "choose": choose(words[1], Integer.parseInt(words[2])); break;
                case "visit": visit(line.split(" ")); break;
                case "permissions": permissions(words[1].equals("allow")); break;
                case "video": video(line.split(" ")); break;
                case "siteteam": siteTeam(line.split(" ", 6)); break;
                case "consent": signConsent(words.length > 1 ? line.substring(8) : null); break;
                case "scroll": scrollTo(words[1], String.join(" ", java.util.Arrays.copyOfRange(words, 2, words.length))); break;
                case "disable": disableTask(line.split(" ")); break;
                case "camera": camera(line.split(" ", 3)); break;
                case "settings": settingsAllow(words[2]); break;
                default: throw new IllegalArgumentException("unknown action: " + line);
            }
        }
    }

    /** "<day+N>" in a tap's text stands for the day of the month N days from today (a calendar's cell). */
    private static String dated(String target) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("<day\\+(\\d+)>").matcher(target);
        return m.find() ? m.replaceFirst(String.valueOf(java.time.LocalDate.now().plusDays(Integer.parseInt(m.group(1))).getDayOfMonth())) : target;
    }

    /**
     * The text to type; "<code:NAME>" stands for the code last e-mailed to the participant NAME:
     * by the study backend for creating a user name, else by Cognito for resetting the password.
     */
    private String emailed(String text) {
        if (!text.startsWith("<code:") || !text.endsWith(">")) return text;
        String name = text.substring(6, text.length() - 1);
        String code = backend.usernameCode(name);
        if (code == null) code = backend.smsCode(name);
        return code != null ? code : CognitoUserPool.resetCode(name);
    }

    /** mode cognito | mode backend: the build's sign-in mode, as the manifest's CognitoAuth meta-data sets it; mode instance: the instance app, as its InstanceApp sets it. */
    public void signInMode(String mode) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putBoolean(mode.equals("instance") ? "InstanceApp" : "CognitoAuth", !mode.equals("backend"));
    }

    /**
     * participant add EMAIL PASSWORD [USERNAME]: the backend stand-in knows this participant from
     * now on (with a user name, the Cognito stand-in too).
     * participant code EMAIL: prints the password-reset code the backend e-mailed to EMAIL.
     * participant reset EMAIL PASSWORD: the participant uses that e-mailed code, outside the app,
     * to set a new password.
     * participant verify EMAIL: the participant opens the verification link e-mailed at sign-up.
     * participant session EMAIL: prints how often the participant's access token was renewed;
     * participant expire EMAIL: the participant's session runs out (renewal is refused from now on).
     */
    private void participant(String[] words) {
        if (backend == null) throw new IllegalStateException("no study backend for: " + String.join(" ", words));
        if (words.length >= 4 && words[1].equals("invite")) {
            invite(words);
            return;
        }
        if (words.length == 3 && words[1].equals("code")) {
            out.println("reset code for " + words[2] + ": " + backend.resetCode(words[2]));
            return;
        }
        if (words.length == 3 && words[1].equals("verify")) {
            if (!backend.verifyEmail(words[2])) throw new IllegalStateException("no participant " + words[2]);
            out.println("verification link opened for " + words[2]);
            return;
        }
        if (words.length > 3 && words[1].equals("notify")) {
            notify(words);
            return;
        }
        if (words.length == 3 && words[1].equals("session")) {
            StudyBackend.Participant p = backend.byEmail(words[2]);
            out.println("session of " + words[2] + ": access token renewed " + p.renewals + " time(s)");
            return;
        }
        if (words.length == 3 && words[1].equals("expire")) {
            if (!backend.expireSessions(words[2])) throw new IllegalStateException("no participant " + words[2]);
            out.println("the session of " + words[2] + " has run out");
            return;
        }
        if (words.length > 3 && words[1].equals("push")) {
            push(words);
            return;
        }
        if (words.length == 4 && words[1].equals("socket")) {
            // the app opens its socket in the background: given a few rounds to open
            for (int round = 0; !backend.socketMessage(words[2], words[3]); round++) {
                if (round == 5) throw new IllegalStateException("no web socket open for " + words[2]);
                settle();
            }
            settle();
            return;
        }
        if (words.length == 4 && words[1].equals("reset")) {
            String code = backend.resetCode(words[2]);
            if (!backend.resetPassword(words[2], code, words[3])) throw new IllegalStateException("no reset code sent to " + words[2]);
            out.println("password of " + words[2] + " reset with code " + code);
            return;
        }
        if (words.length < 4 || words.length > 5 || !words[1].equals("add")) throw new IllegalArgumentException("usage: participant add EMAIL PASSWORD [USERNAME] | participant code EMAIL | participant reset EMAIL PASSWORD");
        backend.addParticipant(words[2], words[3], words.length == 5 ? words[4] : null);
    }

    /**
     * participant notify EMAIL [read] [task:TASKID] TEXT: the study sends the participant a
     * notification with this text (already read with "read"; a reminder of today's TASKID).
     */
    private void notify(String[] words) {
        int at = 3;
        boolean read = words[at].equals("read");
        if (read) at++;
        String taskId = words[at].startsWith("task:") ? words[at++].substring(5) : null;
        String text = String.join(" ", java.util.Arrays.copyOfRange(words, at, words.length));
        if (!backend.notify(words[2], text, taskId, read)) throw new IllegalArgumentException("no participant " + words[2]);
    }

    /**
     * participant push EMAIL TEXT: the study sends the participant a push message about a new
     * activity; the push service hands each one meant for this installation's token to the app's
     * messaging service (the manifest's com.google.firebase.MESSAGING_EVENT service), as FCM does.
     */
    private void push(String[] words) {
        java.util.List<com.google.gson.JsonObject> messages = backend.push(words[2], String.join(" ", java.util.Arrays.copyOfRange(words, 3, words.length)));
        if (messages == null) throw new IllegalArgumentException("no participant " + words[2]);
        String token = com.google.firebase.messaging.FirebaseMessaging.getInstance().getToken().getResult();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        int delivered = 0;
        for (com.google.gson.JsonObject message : messages) {
            if (!message.get("token").getAsString().equals(token)) continue;
            android.os.Bundle extras = new android.os.Bundle();
            extras.putString("from", "study");
            for (java.util.Map.Entry<String, com.google.gson.JsonElement> e : message.getAsJsonObject("data").entrySet()) extras.putString(e.getKey(), e.getValue().getAsString());
            try {
                @SuppressWarnings("unchecked")
                Class<? extends com.google.firebase.messaging.FirebaseMessagingService> cls = (Class<? extends com.google.firebase.messaging.FirebaseMessagingService>)
                        Class.forName(app.getPackageManager().resolveService(event, 0).serviceInfo.name);
                org.robolectric.android.controller.ServiceController<? extends com.google.firebase.messaging.FirebaseMessagingService> service = Robolectric.buildService(cls, event).create();
                service.get().onMessageReceived(new com.google.firebase.messaging.RemoteMessage(extras));
                service.destroy();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            delivered++;
        }
        out.println("push messages to " + words[2] + ": " + messages.size() + ", to this device: " + delivered);
        settle();
    }

    /**
     * task open TASKID: the activities tab opens the task of the study's task list: its schedule
     * (stored as the schedule sync stores one, when the app has none for it yet) is listed and
     * started through the tab's presenter.
     */
    private void task(String[] words) {
        if (words.length != 3 || !words[1].equals("open")) throw new IllegalArgumentException("usage: task open TASKID");
        TaskScheduleDBHelper db = MainApp.appComponents.getTaskScheduleHelper(app);
        if (latest(db, words[2]) == null) {
            SchedulesAndTasksModel study = (SchedulesAndTasksModel) MainApp.storageComponents.getResourceProvider().getTaskResource().create(app);
            for (SchedulesAndTasksModel.ScheduleModel s : study.schedules) {
                for (SchedulesAndTasksModel.TaskScheduleModel t : s.tasks) {
                    if (!t.taskID.equals(words[2])) continue;
                    TaskSchedule schedule = new TaskSchedule();
                    // the study backend names an instance after its task file: "<file>_<uuid>"
                    schedule.taskInstanceUUID = t.taskFileName.replace(".json", "") + "_" + java.util.UUID.randomUUID();
                    schedule.scheduleId = s.scheduleId;
                    schedule.taskId = t.taskID;
                    schedule.taskTitle = t.taskTitle;
                    schedule.taskType = t.taskType;
                    schedule.taskClassName = t.taskClassName;
                    schedule.taskFileName = t.taskFileName;
                    schedule.allowMultiple = t.allowMultiple;
                    schedule.startDay = -1;
                    schedule.endDay = -1;
                    db.saveTaskSchedule(schedule);
                }
            }
            settle();
        }
        TasksFragment.presenter.reloadSchedules();
        settle();
        TasksFragment.presenter.startTask(latest(db, words[2]));
        settle();
    }

    /** The task's latest schedule in the app's database (read off the main thread, as the app reads it). */
    private static TaskSchedule latest(TaskScheduleDBHelper db, String taskId) {
        try {
            return java.util.concurrent.CompletableFuture.supplyAsync(() -> db.getScheduledTasksByIdSingle(taskId)).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * alarms: prints the alarms the app has set (when, and what they start); alarms fire: the
     * earliest alarm goes off as the system's alarm would at its time (the app reads the
     * computer's clock, which the driver does not move).
     */
    private void alarms(String[] words) {
        org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf(app.getSystemService(android.app.AlarmManager.class));
        if (words.length == 1) {
            for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
                out.println("alarm at " + new java.util.Date(a.getTriggerAtMs()) + ": " + shadowOf(a.operation).getSavedIntent());
            }
            return;
        }
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        if (next == null) throw new AssertionError("no alarm set");
        out.println("the alarm of " + new java.util.Date(next.getTriggerAtMs()) + " goes off");
        alarms.fireAlarm(next);
        settle();
    }

    /**
     * backend uploads: prints what the participants uploaded; backend refuse EMAIL: the study
     * backend refuses that participant's uploads (its service down) until backend accept EMAIL.
     */
    private void backend(String[] words) {
        if (words[1].equals("uploads")) backend.uploads().forEach(out::println);
        else backend.byEmail(words[2]).refuseUploads = words[1].equals("refuse") ? Integer.MAX_VALUE : 0;
    }

    private android.net.NetworkInfo connected;

    /**
     * network off | network on: the device loses its network, or gets it back: the connectivity
     * broadcast goes out and the network callbacks hear of it, as on a phone (lost; or available,
     * then its validated internet capabilities).
     */
    public void network(boolean on) {
        android.net.ConnectivityManager cm = app.getSystemService(android.net.ConnectivityManager.class);
        android.net.Network network = cm.getActiveNetwork();
        if (!on && connected == null) connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? connected : org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.DISCONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.DISCONNECTED));
        for (android.net.ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            if (on) {
                callback.onAvailable(network);
                callback.onCapabilitiesChanged(network, cm.getNetworkCapabilities(network));
            } else {
                callback.onLost(network);
            }
        }
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }

    /**
     * notifications: prints the notifications the app has posted (id, title, text);
     * notification tap [ID]: the participant taps the notification with this id (the newest without).
     */
    /** The texts of the notifications posted now. */
    public java.util.List<String> notificationTexts() {
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (android.service.notification.StatusBarNotification n : shadowOf(app.getSystemService(android.app.NotificationManager.class)).getActiveNotifications()) {
            texts.add(String.valueOf(n.getNotification().extras.getCharSequence(android.app.Notification.EXTRA_TEXT)));
        }
        return texts;
    }

    private void notifications(String[] words) {
        org.robolectric.shadows.ShadowNotificationManager posted = shadowOf(app.getSystemService(android.app.NotificationManager.class));
        if (words.length == 1) {
            for (android.service.notification.StatusBarNotification n : posted.getActiveNotifications()) {
                out.println("notification " + n.getId() + ": " + n.getNotification().extras.getCharSequence(android.app.Notification.EXTRA_TITLE)
                        + " | " + n.getNotification().extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
            }
            return;
        }
        android.service.notification.StatusBarNotification tapped = null;
        for (android.service.notification.StatusBarNotification n : posted.getActiveNotifications()) {
            if (words.length > 2 ? n.getId() == Integer.parseInt(words[2]) : tapped == null || n.getPostTime() >= tapped.getPostTime()) tapped = n;
        }
        if (tapped == null) throw new AssertionError("no notification " + (words.length > 2 ? words[2] : "posted"));
        try {
            tapped.getNotification().contentIntent.send();
        } catch (android.app.PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        if ((tapped.getNotification().flags & android.app.Notification.FLAG_AUTO_CANCEL) != 0) app.getSystemService(android.app.NotificationManager.class).cancel(tapped.getId());
        settle();
    }

    /** staff add USERNAME PASSWORD ROLE: the backend stand-in knows this member of the site staff. */
    private void staff(String[] words) {
        if (backend == null || words.length != 5 || !words[1].equals("add")) throw new IllegalArgumentException("usage: staff add USERNAME PASSWORD ROLE");
        backend.addStaff(words[2], words[3], words[4]);
    }

    /**
     * The next start of the app, as after the process was ended: every screen closes, the
     * application is created anew (what it keeps on disk stays) and the launcher activity opens.
     */
    /** home: the participant leaves the app for the home screen (its screen paused and stopped). */
    public void home() {
        stack.peek().pause().stop();
        settle();
    }

    /**
     * rotate: the device turns; the screen on top is made again from what it saved, and each screen
     * beneath it is when it comes back on top, as the system does; one waiting for a result gets it
     * in its new form.
     */
    public void rotate() {
        turned.addAll(stack);
        recreateTurned(stack.peek());
        settle();
    }

    private void recreateTurned(ActivityController<? extends Activity> controller) {
        if (!turned.remove(controller)) return;
        Activity before = controller.get();
        controller.recreate();
        synchronized (starters) {
            for (java.util.Map.Entry<Object, Activity> entry : starters.entrySet()) if (entry.getValue() == before) entry.setValue(controller.get());
            Activity starter = starters.remove(before);
            if (starter != null) starters.put(controller.get(), starter);
        }
    }

    public Activity restart() {
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> done = stack.pop();
            if (!done.get().isFinishing()) done.get().finish();
            done.pause().stop().destroy();
        }
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens asked for by the ended process do not open
        }
        app.onCreate();
        return launch();
    }

    public void tap(String target) {
        View view = find(target);
        if (view == null) throw new AssertionError("no visible view " + target + " on " + current());
        // a finger on this view reaches the innermost clickable view under it; a disabled one ignores it
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        if (view.isEnabled()) {
            view.performClick();
        } else {
            out.println("(not enabled: " + target + ")");
        }
        settle();
    }

    /**
     * Three fingers put down on the view one after another, moved, and lifted; a container gets
     * the whole gesture, fingers on a single view reach whichever view under them takes it.
     */
    public void touchThree(String target) {
        View view = find(target);
        if (view == null) throw new AssertionError("no visible view " + target + " on " + current());
        long now = android.os.SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_POINTER_DOWN | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_POINTER_UP | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_UP};
        int[] fingers = {1, 2, 3, 3, 3, 2, 1};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers[i]];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers[i]];
            for (int f = 0; f < fingers[i]; f++) {
                properties[f] = new MotionEvent.PointerProperties();
                properties[f].id = f;
                properties[f].toolType = MotionEvent.TOOL_TYPE_FINGER;
                coords[f] = new MotionEvent.PointerCoords();
                coords[f].x = view.getWidth() / 2f + 20 * f;
                coords[f].y = view.getHeight() / 2f;
            }
            if (view instanceof ViewGroup) {
                view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10L * i, actions[i], fingers[i], properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
            } else {
                // fingers on a single view (a text) go through the window, to whichever view under them takes the gesture
                int[] at = new int[2];
                view.getLocationInWindow(at);
                for (MotionEvent.PointerCoords c : coords) {
                    c.x += at[0];
                    c.y += at[1];
                }
                view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 10L * i, actions[i], fingers[i], properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
            }
        }
        settle();
    }

    public void slide(String target, float fraction) {
        View view = find(target);
        if (view == null) throw new AssertionError("no visible view " + target + " on " + current());
        long now = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() * fraction, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    public void pick(String target, String text) {
        View view = find(target);
        // the list itself, or the entry it shows
        while (view != null && !(view instanceof android.widget.AdapterView)) view = view.getParent() instanceof View ? (View) view.getParent() : null;
        if (view == null) throw new AssertionError("no drop-down list at " + target);
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view;
        for (int i = 0; i < list.getCount(); i++) {
            if (String.valueOf(list.getItemAtPosition(i)).equals(text)) {
                list.setSelection(i);
                settle();
                return;
            }
        }
        throw new AssertionError("no entry " + text + " in " + target);
    }

    /** study datavant: the study backend turns its DataVant tokenization feature on (read when onboarding opens). */
    public void studyFeature(String feature) {
        if (feature.equals("manualstart")) {
            // the study the backend serves starts manually, and so does the one bundled with the app (read at its start)
            backend.manualStart = true;
            MainApp.manualStudyStart = true;
            return;
        }
        if (!feature.equals("datavant")) throw new IllegalArgumentException("usage: study datavant|manualstart");
        backend.enableFeature("DatavantTokenization");
    }

    /** draw id:NAME: a finger drawn across the view (down, a zigzag of moves, up), as when signing on a pad. */
    public void draw(String target) {
        View view = find(target);
        if (view == null) throw new AssertionError("no visible view " + target + " on " + current());
        long now = android.os.SystemClock.uptimeMillis();
        float w = view.getWidth(), h = view.getHeight();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, w * 0.1f, h * 0.5f, 0));
        for (int i = 1; i <= 8; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10L * i, MotionEvent.ACTION_MOVE, w * (0.1f + 0.1f * i), h * (i % 2 == 0 ? 0.3f : 0.7f), 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, w * 0.9f, h * 0.5f, 0));
        settle();
    }

    public void type(String target, String text) {
        View view = find(target);
        if (!(view instanceof TextView)) throw new AssertionError("no text field " + target);
        view.requestFocus();
        ((TextView) view).setText(text);
        settle();
    }

    public void back() {
        Activity activity = current();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** Lets SECONDS pass on the app's clock (what the app had scheduled for them runs), then settles. */
    public void waitFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds));
        settle();
    }

    /** Runs the main looper and lets background work (network, database) finish, then follows started and finished activities. */
    public void settle() {
        long deadline = System.currentTimeMillis() + 20_000;
        for (int round = 0; round < 40; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!stack.isEmpty()) for (View root : windows()) frame(root);
            boolean changed = false;
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                start(next);
                changed = true;
            }
            while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                ActivityController<? extends Activity> done = stack.pop();
                done.pause().stop().destroy();
                turned.remove(done);
                if (!stack.isEmpty()) recreateTurned(stack.peek());
                Activity starter = starters.remove(done.get());
                if (!stack.isEmpty()) {
                    stack.peek().restart();
                    if (starter != null && !starter.isDestroyed()) deliverResult(done, starter);
                    stack.peek().resume();
                }
                changed = true;
            }
            if (!changed) {
                try {
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // background work still running (a slow machine): its round does not count, up to 20 s
                if (backgroundBusy() && System.currentTimeMillis() < deadline) round--;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether one of the app's background threads (Rx, an HTTP call, WorkManager, Room) is at work now. */
    private static boolean backgroundBusy() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            String name = thread.getName();
            // (an open web socket's reader waits for the next message in a socket read: not at work)
            if (thread.getState() == Thread.State.RUNNABLE && (name.startsWith("Rx") || name.startsWith("OkHttp http") && !readsWebSocket(entry.getValue())
                    || name.startsWith("WM.task") || name.startsWith("arch_disk_io"))) return true;
        }
        return false;
    }

    private static boolean readsWebSocket(StackTraceElement[] stack) {
        for (StackTraceElement frame : stack) if (frame.getClassName().startsWith("okhttp3.internal.ws.")) return true;
        return false;
    }

    /**
     * What a drawn frame does for views that slide by scrolling (a drawer opening, a list
     * flinging): each moves on to where it is at the clock's time. Nothing draws here otherwise.
     */
    private static void frame(View v) {
        v.computeScroll();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) frame(((ViewGroup) v).getChildAt(i));
        }
    }

    /** An activity started for a result hands it to the one that started it, as the system does. */
    private static void deliverResult(ActivityController<? extends Activity> done, Activity caller) {
        try {
            shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
        } catch (RuntimeException notStartedForResult) {
            // started with startActivity: no result to hand back
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        if (intent.getComponent() == null) {
            // another app's screen (dialer, system permission prompt, ...): not this app's to show
            Intent shared = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            out.println("(outside the app: " + intent + (shared == null ? "" : ", sharing: " + shared.getCharSequenceExtra(Intent.EXTRA_TEXT)) + ")");
            return;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty()) stack.peek().pause().stop();
            ActivityController<? extends Activity> started = Robolectric.buildActivity(cls, intent);
            Activity starter = starters.remove(intent);
            if (starter != null) starters.put(started.get(), starter);
            stack.push(started.setup());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen's windows, topmost first: the showing dialogs, newest first, then the current activity. */
    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) roots.add(shown.get(i).getWindow().getDecorView());
        }
        roots.add(current().getWindow().getDecorView());
        return roots;
    }

    /** The visible view with this id name ("id:NAME"), this text ("text:TEXT") or this hint ("hint:HINT", _ for a space), or null. */
    public View find(String target) {
        List<View> views = new ArrayList<>();
        for (View root : windows()) collect(root, views);
        Resources res = current().getResources();
        for (View v : views) {
            if (target.startsWith("id:") && v.getId() != View.NO_ID && target.substring(3).equals(idName(res, v))) return v;
            if (target.startsWith("text:") && v instanceof TextView && target.substring(5).contentEquals(((TextView) v).getText())) return v;
            if (target.startsWith("hint:") && v instanceof TextView && ((TextView) v).getHint() != null && target.substring(5).replace('_', ' ').contentEquals(((TextView) v).getHint())) return v;
        }
        return null;
    }

    /** Text of every visible view, in screen order. */
    public List<String> texts() {
        List<View> views = new ArrayList<>();
        for (View root : windows()) collect(root, views);
        List<String> texts = new ArrayList<>();
        for (View v : views) {
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
            String page = page(v);
            if (page != null) texts.add(page);
        }
        return texts;
    }

    /** A WebView's page as its reader sees it (the text of the HTML it was handed), else null. */
    private static String page(View v) {
        if (!(v instanceof android.webkit.WebView)) return null;
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf((android.webkit.WebView) v).getLastLoadDataWithBaseURL();
        return loaded == null ? null : android.text.Html.fromHtml(loaded.data, 0).toString().trim().replaceAll("\\s+", " ");
    }

    private static void collect(View v, List<View> into) {
        if (v.getVisibility() != View.VISIBLE) return;
        into.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), into);
        }
    }

    private static String idName(Resources res, View v) {
        try {
            return res.getResourceEntryName(v.getId());
        } catch (Resources.NotFoundException e) {
            return "0x" + Integer.toHexString(v.getId());
        }
    }

    public void dump() {
        out.println("screen: " + current().getClass().getName());
        for (View root : windows()) dump(root, current().getResources(), "  ");
    }

    private void dump(View v, Resources res, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder sb = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) sb.append(" id=").append(idName(res, v));
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.getText().length() > 0) sb.append(" text=\"").append(t.getText()).append('"');
            if (t.getHint() != null) sb.append(" hint=\"").append(t.getHint()).append('"');
        }
        String page = page(v);
        if (page != null) sb.append(" page=\"").append(page).append('"');
        out.println(sb);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), res, indent + "  ");
        }
    }

    /** Saves a PNG of the screen; needs @GraphicsMode(NATIVE) on the caller. */
    public File shot(String name) throws Exception {
        View root = current().getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        shotDir.mkdirs();
        File file = new File(shotDir, name + ".png");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        out.println("shot: " + file.getPath() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
        return file;
    }

    /**
     * study invitation email|phone: the study takes participants by invitation only, verified by
     * e-mail or by phone; study cohorts: it enrols them in one of several cohorts; study validic:
     * it offers its Validic apps (sign-up asks to connect them). The backend
     * stand-in publishes the study so, and the app holds the files that changed for the study
     * version it is built with, as a build of that study would; that build starts (the app reads
     * its study as it is created).
     */
    public void studyChange(String[] words) throws java.io.IOException {
        File dir = org.talberia.backbone.ResourcePathManager.getStudyDir(app);
        dir.mkdirs();
        java.util.Map<String, com.google.gson.JsonElement> files = words[1].equals("cohorts") ? backend.severalCohorts()
                : words[1].equals("validic") ? backend.validicApps() : backend.inviteOnly(words[2]);
        for (java.util.Map.Entry<String, com.google.gson.JsonElement> file : files.entrySet()) {
            java.nio.file.Files.write(new File(dir, file.getKey()).toPath(), file.getValue().toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        MainApp.appComponents = null; // a new process: its components are built anew from that study
        restart();
    }

    /**
     * participant invite EMAIL|PHONE CODE [FIRST LAST]: the study team invites someone by e-mail or
     * by phone (+CC-NUMBER, e.g. +1-5550100123) with this code (and the names it knows).
     */
    private void invite(String[] words) {
        backend.invite(words[2], words[3], words.length > 5 ? words[4] : null, words.length > 5 ? words[5] : null);
        out.println("invitation " + words[3] + " sent to " + words[2]);
    }

    /**
     * The devices near the phone (their stand-ins): device spirometer found | blow SAMPLE... |
     * result FLAGS MEASURED PREDICTED SECOND QUALITY (the spirometer switched on, blown into, sending
     * its result); device ihealth on MAC (a blood-pressure monitor switched on near the phone);
     * device ihealth measure MAC SYS DIA PULSE (the monitor takes a reading and keeps it); device
     * bluetooth on, device gpskin on|measure: see gpSkin.
     */
    private void device(String[] words) {
        int[] n = new int[words.length - 3];
        for (int i = 3; i < words.length && words[1].equals("spirometer"); i++) n[i - 3] = Integer.parseInt(words[i]);
        switch (words[1] + " " + words[2]) {
            case "spirometer found": com.zalsaren.spirobanksmartsdk.DeviceManager.getInstance(app).switchOn(); break;
            case "spirometer blow": com.zalsaren.spirobanksmartsdk.DeviceManager.getInstance(app).blow(n); break;
            case "spirometer result": com.zalsaren.spirobanksmartsdk.DeviceManager.getInstance(app).result(n[0], n[1], n[2], n[3], n[4]); break;
            case "ihealth on": com.ihealth.communication.manager.iHealthDevicesManager.getInstance().inRange(words[3]); break;
            case "ihealth measure": com.ihealth.communication.manager.iHealthDevicesManager.getInstance().measure(words[3], Integer.parseInt(words[4]), Integer.parseInt(words[5]), Integer.parseInt(words[6])); break;
            case "bluetooth on": case "gpskin on": case "gpskin measure": gpSkin(words); break;
            default: throw new IllegalArgumentException("unknown device action: " + String.join(" ", words));
        }
        settle();
    }

    /** item text:TEXT: the entry of a list (a dialog's choices) tapped, as the list hands a tap on a row to its listener. */
    public void item(String target) {
        View row = find(target);
        while (row != null && !(row.getParent() instanceof android.widget.AdapterView)) row = row.getParent() instanceof View ? (View) row.getParent() : null;
        if (row == null) throw new AssertionError("no list entry " + target);
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        settle();
    }

    /**
     * web follow: the page open in the screen's WebView is used to its end: it is fetched, and
     * where it sends the browser on (a redirect), the WebView's client is asked to load that address.
     */
    public void webFollow() throws Exception {
        List<View> views = new ArrayList<>();
        for (View root : windows()) collect(root, views);
        android.webkit.WebView web = null;
        for (View v : views) if (v instanceof android.webkit.WebView) web = (android.webkit.WebView) v;
        if (web == null) throw new AssertionError("no web page on " + current());
        String url = shadowOf(web).getLastLoadedUrl();
        java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        page.setInstanceFollowRedirects(false);
        String next = page.getHeaderField("Location");
        out.println("web: " + url + " -> " + page.getResponseCode() + (next != null ? " " + next : ""));
        if (next != null && !shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, navigation(next))) web.loadUrl(next);
        settle();
    }

    /** The WebView's request to go to url, as a click or a redirect makes it. */
    private static android.webkit.WebResourceRequest navigation(String url) {
        return new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
    }

    /** The content providers the manifest declares are started with the app, as a phone starts them. */
    @SuppressWarnings("unchecked")
    private void installProviders() {
        try {
            android.content.pm.PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS);
            if (info.providers == null) return;
            for (android.content.pm.ProviderInfo provider : info.providers) {
                Robolectric.setupContentProvider((Class<? extends android.content.ContentProvider>) Class.forName(provider.name), provider.authority);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * keyboard hide: the soft keyboard, open while typing, closes (the window's visible frame
     * shrinks, then grows back, as the keyboard slides in and out); ime id:NAME: the keyboard's
     * Done key on a field; pull id:NAME: a finger pulls a list down to refresh it. (site confirm EMAIL: the site's
     * investigator confirms that the participant may start a manually started study.)
     */
    public void profileInput(String... words) {
        if (words[0].equals("keyboard")) {
            // the window's visible frame is the display's less the keyboard (here: the display's)
            View root = current().getWindow().getDecorView();
            org.robolectric.shadows.ShadowDisplay display = shadowOf(org.robolectric.shadows.ShadowDisplay.getDefaultDisplay());
            int height = root.getHeight();
            for (int visible : new int[] {height / 2, height}) {
                display.setHeight(visible);
                root.getViewTreeObserver().dispatchOnGlobalLayout();
                settle();
            }
        } else if (words[0].equals("ime")) {
            ((TextView) find(words[1])).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
            settle();
        } else {
            androidx.swiperefreshlayout.widget.SwipeRefreshLayout list = (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) find(words[1]);
            list.setRefreshing(true);
            androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener listener = org.robolectric.util.ReflectionHelpers.getField(list, "mListener");
            listener.onRefresh();
            settle();
        }
    }

    /** document resend EMAIL DOCID: the study sends the participant that document again (a notification). */
    public void document(String[] words) {
        if (words.length != 4 || !words[1].equals("resend")) throw new IllegalArgumentException("usage: document resend EMAIL DOCID");
        if (!backend.resendDocument(words[2], words[3])) throw new IllegalArgumentException("no such participant or document: " + words[2] + " " + words[3]);
    }

    /** choose id:NAME N: taps the Nth (from 1) entry of a list the screen builds (a view group's child). */
    public void choose(String target, int n) {
        View list = find(target);
        if (!(list instanceof ViewGroup) || ((ViewGroup) list).getChildCount() < n) throw new AssertionError("no entry " + n + " in " + target);
        ((ViewGroup) list).getChildAt(n - 1).performClick();
        settle();
    }

    /** visit book EMAIL TYPE MINUTES: the site team books the participant a visit (Telehealth, In-person, Homevisit, Phonecall) starting in so many minutes. */
    public void visit(String[] words) {
        if (words.length != 5 || !words[1].equals("book")) throw new IllegalArgumentException("usage: visit book EMAIL TYPE MINUTES");
        if (!backend.bookVisit(words[2], words[3], Integer.parseInt(words[4]))) throw new IllegalArgumentException("no participant " + words[2]);
    }

    // video visits, site-team visits, e-signature

    /**
     * permissions allow|deny: the participant answers the system's prompt for the permissions the
     * screen last asked for (granted or denied, then the screen hears the answer).
     */
    public void permissions(boolean allow) {
        Activity activity = current();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) throw new AssertionError("no permission asked for on " + activity);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, allow ? android.content.pm.PackageManager.PERMISSION_GRANTED : android.content.pm.PackageManager.PERMISSION_DENIED);
        if (allow) shadowOf(app).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle();
    }

    /** settings allow NAME: in the app's settings the participant allows the permission (camera, ...), then comes back to the app. */
    public void settingsAllow(String name) {
        shadowOf(app).grantPermissions("android.permission." + name.toUpperCase());
        stack.peek().restart().resume();
        settle();
    }

    private com.opentok.android.Session siteVideo;

    /**
     * video join EMAIL ROLE NAME: a member of the site team joins the participant's video visit from
     * their own device (a second client in the visit's room, publishing their camera); video signal
     * DATA: they send the call a signal (recording_requested, recording_start, recording_stopped,
     * ...); video leave: they leave the call. The signals they receive are printed.
     */
    public void video(String[] words) {
        if (words[1].equals("join")) {
            String[] keys = backend.siteJoinsVideo(words[2], words[3], String.join(" ", java.util.Arrays.copyOfRange(words, 4, words.length)));
            if (keys == null) throw new IllegalArgumentException("no video visit of " + words[2]);
            siteVideo = new com.opentok.android.Session.Builder(app, keys[0], keys[1]).build();
            siteVideo.setSessionListener(new com.opentok.android.Session.SessionListener() {
                @Override public void onConnected(com.opentok.android.Session s) {
                    s.publish(new com.opentok.android.Publisher.Builder(app).build());
                }
                @Override public void onDisconnected(com.opentok.android.Session s) { }
                @Override public void onStreamReceived(com.opentok.android.Session s, com.opentok.android.Stream stream) { }
                @Override public void onStreamDropped(com.opentok.android.Session s, com.opentok.android.Stream stream) { }
                @Override public void onError(com.opentok.android.Session s, com.opentok.android.OpentokError error) { }
            });
            siteVideo.setSignalListener((s, type, data, from) -> out.println("video: the site team got " + type + " " + data + " from " + from.getData()));
            siteVideo.connect(keys[2]);
        } else if (words[1].equals("signal")) {
            siteVideo.sendSignal("signal_type", words[2]);
        } else {
            siteVideo.disconnect();
        }
        settle();
    }

    /**
     * siteteam visit EMAIL TYPE MINUTES [CONTACT]: the site team arranges a visit of its own
     * (Homevisit, Phonecall, In-person, Telehealth) starting in so many minutes, with the contact
     * details it has: a home visit's ADDRESS|CITY|STATE|ZIP|COUNTRY, a phone call's +CODE-NUMBER;
     * siteteam away: the study doctor has no free time (no slot on any day).
     */
    public void siteTeam(String[] words) {
        if (words.length == 2 && words[1].equals("away")) {
            backend.doctorAway();
            return;
        }
        if (words.length < 5 || !words[1].equals("visit")) throw new IllegalArgumentException("usage: siteteam visit EMAIL TYPE MINUTES [CONTACT]");
        if (!backend.siteArrangesVisit(words[2], words[3], Integer.parseInt(words[4]), words.length > 5 ? words[5] : null)) throw new IllegalArgumentException("no participant " + words[2]);
    }

    /**
     * consent [COHORT]: on the eligibility questions, eligible answers, the EULA and the eligible
     * screen; then the study's consent (in that cohort) signed by Alex Rivera: its sections, the
     * quiz answered right, the document and its disclaimer agreed, the names, the signature drawn.
     * Registration follows.
     */
    public void signConsent(String cohort) {
        tap("text:18 or older");
        tap("text:Yes, longer ago");
        tap("id:rsb_submit_bar_positive");
        tap("id:rsb_submit_bar_positive");
        tap("id:consentBtn");
        if (cohort != null) tap("text:" + cohort);
        waitFor(1); // a section takes one tap in half a second
        tap("id:nextBtn");
        waitFor(1);
        tap("id:nextBtn");
        tap("text:Nobody, the study team sees a code");
        tap("id:rsb_submit_bar_positive");
        tap("id:nextBtn");
        tap("id:cb_disclaimer");
        tap("text:Agree");
        tap("id:button1");
        type("id:first_name_et", "Alex");
        type("id:last_name_et", "Rivera");
        tap("id:rsb_submit_bar_positive");
        draw("id:rsb_signature_view");
        tap("id:rsb_submit_bar_positive");
    }

    /** disable task EMAIL TASKID: the site disables one of the study's tasks for the participant (status active with modifications). */
    public void disableTask(String[] words) {
        if (words.length != 4 || !words[1].equals("task")) throw new IllegalArgumentException("usage: disable task EMAIL TASKID");
        if (!backend.disableTask(words[2], words[3])) throw new IllegalArgumentException("no participant " + words[2]);
    }

    /**
     * scroll id:NAME TEXT: the list scrolled down row by row until a row showing TEXT is on the screen (rows below the
     * screen come into view); rows still being loaded are waited for, up to ten seconds.
     */
    public void scrollTo(String target, String text) {
        for (int second = 0; second < 10 && find("text:" + text) == null; second++) {
            androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) find(target);
            for (int row = 0; row < list.getAdapter().getItemCount() && find("text:" + text) == null; row++) {
                list.scrollToPosition(row);
                settle();
            }
            if (find("text:" + text) == null) waitFor(1);
        }
    }

    /** camera code TEXT | camera photo: the phone's camera looks at a QR code holding TEXT, or at a plain picture (PhoneCamera). */
    public void camera(String[] words) {
        if (words.length == 3 && words[1].equals("code")) PhoneCamera.scene(words[2]);
        else if (words.length == 2 && words[1].equals("photo")) PhoneCamera.scene(null);
        else throw new IllegalArgumentException("usage: camera code TEXT | camera photo");
        settle();
    }

    /**
     * Skin tasks. device bluetooth on: the phone's Bluetooth switched on in its settings. device gpskin
     * on NAME MAC: a GpSkin device switched on near the phone, advertising NAME to the running scans,
     * accepting a connection. device gpskin measure SCH TEWL TEMPERATURE HUMIDITY: the device pressed
     * on the skin takes that reading (the GpSkin SDK stand-in reports it).
     */
    private void gpSkin(String[] words) {
        android.bluetooth.BluetoothAdapter adapter = ((android.bluetooth.BluetoothManager) app.getSystemService(android.content.Context.BLUETOOTH_SERVICE)).getAdapter();
        if (words[1].equals("bluetooth")) {
            shadowOf(adapter).setEnabled(true);
            app.sendBroadcast(new Intent(android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(android.bluetooth.BluetoothAdapter.EXTRA_STATE, android.bluetooth.BluetoothAdapter.STATE_ON));
        } else if (words[2].equals("on")) {
            android.bluetooth.BluetoothDevice device = org.robolectric.shadows.ShadowBluetoothDevice.newInstance(words[4]);
            shadowOf(device).setName(words[3]);
            // the device accepts the phone's connection a moment after it is asked
            shadowOf(device).setGattConnectionInterceptor(gatt -> new android.os.Handler(Looper.getMainLooper()).post(() ->
                    shadowOf(device).simulateGattConnectionChange(android.bluetooth.BluetoothGatt.GATT_SUCCESS, android.bluetooth.BluetoothProfile.STATE_CONNECTED)));
            byte[] name = words[3].getBytes(java.nio.charset.StandardCharsets.UTF_8);
            byte[] record = new byte[name.length + 2];
            record[0] = (byte) (name.length + 1);
            record[1] = 0x09; // complete local name
            System.arraycopy(name, 0, record, 2, name.length);
            android.bluetooth.le.ScanRecord scanRecord = org.robolectric.util.ReflectionHelpers.callStaticMethod(android.bluetooth.le.ScanRecord.class,
                    "parseFromBytes", org.robolectric.util.ReflectionHelpers.ClassParameter.from(byte[].class, record));
            android.bluetooth.le.ScanResult result = new android.bluetooth.le.ScanResult(device, scanRecord, -60, System.nanoTime());
            for (android.bluetooth.le.ScanCallback scan : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
                scan.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        } else if (!obtetro.sdk.GpSkinSdk.measure(Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5]), Double.parseDouble(words[6]))) {
            throw new IllegalStateException("no GpSkin device connected");
        }
        settle();
    }
}
