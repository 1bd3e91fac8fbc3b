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

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;

import studybackend.StudyBackend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays a person's actions on the app under Robolectric, as a phone would: launches the manifest's
 * launcher activity, brings up each activity the app starts, and finishes those that finish.
 * One action a line: tap id:NAME | tap text:TEXT, type id:NAME TEXT (TEXT <code:NAME>: the code
 * e-mailed to participant NAME, for creating a user name or resetting the password), back, wait [SECONDS], dump, shot NAME,
 * participant add EMAIL PASSWORD [USERNAME] (the study backend stand-in learns a participant), participant code
 * EMAIL and participant reset EMAIL PASSWORD (the password-reset code e-mailed to a participant:
 * print it, or use it to set a new password), staff add USERNAME PASSWORD ROLE (a member of the
 * site staff, for the portal sign-in), touch3 id:NAME (three fingers on a view), draw id:NAME (a finger
 * drawn across a view, as a signature), study datavant (the study's DataVant feature on), mode cognito (the
 * build's sign-in mode, the manifest's CognitoAuth, switched to Cognito), restart (the
 * app is started again: its screens close, the process starts anew, the launcher opens); lines
 * starting with # are comments.
 */
public class AppDriver {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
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
    }

    /** A test's driver: the app's settings point at the backend stand-in; screenshots go to target/test-shots. */
    public static AppDriver on(StudyBackend backend) {
        StartApp.pointAt(backend);
        return new AppDriver(System.out, new File("target/test-shots"), backend);
    }

    /** From the first screen to the sign-in step: United States, the confirmation, then onboarding's Sign in. */
    public void openSignIn() {
        tap("id:country_container");
        tap("text:United States");
        tap("id:nextBtn");
        tap("id:btn_next");
        tap("id:tvSignIn");
    }

    /** Launches the activity that the manifest names as the launcher. */
    public Activity launch() {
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
                case "tap": tap(words.length > 2 ? words[1] + " " + words[2] : words[1]); break;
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
                case "study": studyFeature(words[1]); break;
                case "restart": restart(); break;
                default: throw new IllegalArgumentException("unknown action: " + line);
            }
        }
    }

    /**
     * The text to type; "<code:NAME>" stands for the code last e-mailed to the participant NAME:
     * by the study backend for creating a user name, else by Cognito for resetting the password.
     */
    private String emailed(String text) {
        if (!text.startsWith("<code:") || !text.endsWith(">")) return text;
        String name = text.substring(6, text.length() - 1);
        String code = backend.usernameCode(name);
        return code != null ? code : CognitoUserPool.resetCode(name);
    }

    /** mode cognito | mode backend: the build's sign-in mode, as the manifest's CognitoAuth meta-data sets it. */
    public void signInMode(String mode) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putBoolean("CognitoAuth", mode.equals("cognito"));
    }

    /**
     * participant add EMAIL PASSWORD [USERNAME]: the backend stand-in knows this participant from
     * now on (with a user name, the Cognito stand-in too).
     * participant code EMAIL: prints the password-reset code the backend e-mailed to EMAIL.
     * participant reset EMAIL PASSWORD: the participant uses that e-mailed code, outside the app,
     * to set a new password.
     * participant verify EMAIL: the participant opens the verification link e-mailed at sign-up.
     */
    private void participant(String[] words) {
        if (backend == null) throw new IllegalStateException("no study backend for: " + String.join(" ", words));
        if (words.length == 3 && words[1].equals("code")) {
            out.println("reset code for " + words[2] + ": " + backend.resetCode(words[2]));
            return;
        }
        if (words.length == 3 && words[1].equals("verify")) {
            if (!backend.verifyEmail(words[2])) throw new IllegalStateException("no participant " + words[2]);
            out.println("verification link opened for " + words[2]);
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

    /** staff add USERNAME PASSWORD ROLE: the backend stand-in knows this member of the site staff. */
    private void staff(String[] words) {
        if (backend == null || words.length != 5 || !words[1].equals("add")) throw new IllegalArgumentException("usage: staff add USERNAME PASSWORD ROLE");
        backend.addStaff(words[2], words[3], words[4]);
    }

    /**
     * The next start of the app, as after the process was ended: every screen closes, the
     * application is created anew (what it keeps on disk stays) and the launcher activity opens.
     */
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

    /** Three fingers put down on the view one after another, moved, and lifted; the view gets the whole gesture. */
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
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10L * i, actions[i], fingers[i], properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        settle();
    }

    /** study datavant: the study backend turns its DataVant tokenization feature on (read when onboarding opens). */
    public void studyFeature(String feature) {
        if (!feature.equals("datavant")) throw new IllegalArgumentException("usage: study datavant");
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
        for (int round = 0; round < 40; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                start(next);
                changed = true;
            }
            while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                ActivityController<? extends Activity> done = stack.pop();
                done.pause().stop().destroy();
                if (!stack.isEmpty()) {
                    stack.peek().restart();
                    deliverResult(done, stack.peek().get());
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
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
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
            out.println("(outside the app: " + intent + ")");
            return;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty()) stack.peek().pause().stop();
            stack.push(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen's windows, topmost first: a showing dialog, then the current activity. */
    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) roots.add(dialog.getWindow().getDecorView());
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
        }
        return texts;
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
}
