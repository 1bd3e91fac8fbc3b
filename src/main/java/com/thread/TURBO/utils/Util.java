/*
 * Static helpers for an Android app. They show and dismiss dialogs and progress indicators kept in
 * static fields, animate a view open or closed, and check text input against regular expressions.
 * They also format dates and times from stored locale preferences, keep lists as Gson JSON in the
 * private "preferencename" SharedPreferences file, and handle files under the app's internal files
 * directory. Each dialog helper dismisses the dialog it tracks before it creates a new one.
 * localizationDate and localizationTime read the "defaultDateFormat" and "defaultTimeFormat" keys
 * that setLocalizationDateTime writes; until those are stored, the empty default selects the
 * month-first date and 12-hour time patterns.
 */
package com.thread.TURBO.utils;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import applogger.AppLogger;

import com.sydalio.android.Sydalio;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.model.CountryCode;
import com.thread.TURBO.model.Profile;
import com.thread.TURBO.model.PsoriasisImageModel;
import com.thread.TURBO.model.RegistrationModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.talberia.backbone.utils.LanguageUtils;
import org.talberia.backbone.utils.TextUtils;

import app.session.PreferenceCache;
import app.session.ResourceUtils;

import app.presenter.VantTokenManager;

/**
 * Every member is static, so no instance is needed, and the dialog and progress fields below are
 * shared by all callers in the process.
 */
public class Util {

    /**
     * Zone-only pattern for SimpleDateFormat, for callers that need just the offset part of a
     * timestamp.
     */
    public static final String DATE_FORMAT_ZONE_NEW = "ZZZZZ";
    /**
     * Zone-only pattern; in SimpleDateFormat, "XXX" prints the offset with a colon, such as
     * +05:30, and prints Z for UTC.
     */
    public static final String DATE_FORMAT_ZONE = "XXX";
    /**
     * Full timestamp pattern with milliseconds and an offset written without a colon, such as
     * +0530.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    /**
     * mAlertDialog is shared by all three showAlertDialog overloads, while mAlertDialogSingle is
     * used only by showAlertDialogSingle, so one dialog of each kind can be on screen at the same
     * time.
     */
    private static AlertDialog mAlertDialog, mAlertDialogSingle;
    /**
     * hideProgressBar hides this view and then drops the reference.
     */
    private static ProgressBar progressBar;
    /**
     * Tracked separately from mProgressDialog, so the schedule spinner and the general spinner can
     * be shown and hidden independently.
     */
    private static ProgressDialog mScheduleProgressDialog;
    private static ProgressDialog mProgressDialog;


    /**
     * Cancels every notification this app has posted, whatever its id.
     */
    public static void cancelAllNotification(Context mContext) {
        ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /**
     * The id must match the id the notification was posted with; a notification posted with a tag
     * is not matched by this call.
     */
    public static void cancelNotification(Context mContext, int notificationId) {
        ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
    }
    /**
     * Returns true as soon as the value holds any character outside ASCII letters and digits, so
     * "abc1" gives false, while "ab c", "a-b" and "é" give true. The empty string matches the
     * starred pattern and gives false, and a null value throws.
     */
    public static boolean checkIfStringContainsSpecialCharacters(String value) {
        boolean result = false;

        // Compiled again on every call; matches() requires the whole string to fit, so a single
        // space anywhere makes the match fail.
        Pattern letter = Pattern.compile("[a-zA-Z0-9]*");

        if (!letter.matcher(value).matches()) {
            result = true;
        }

        return result;
    }

    /**
     * When offline, shows a dialog with one button that only dismisses it and returns false; the
     * caller should skip its network work. This dialog is not stored in mAlertDialog, so
     * dismissAlertDialog does not close it, and the context must be able to host a window, such as
     * an Activity.
     */
    public static boolean checkNetwork(Context context) {
        if (!isNetworkAvailable(context)) {
            AlertDialog mNoInternetDialog;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            Sydalio.setMessage(builder,ResourceUtils.getFormattedString(R.string.no_internet));
            Sydalio.setPositiveButton(builder,ResourceUtils.getFormattedString(R.string.label_ok),
                        (dialog, which) -> dialog.dismiss());
            mNoInternetDialog = builder.create();
            mNoInternetDialog.show();
            return false;
        }
        return true;
    }

    /**
     * Runtime permission for posting notifications exists only from API 33 (TIRAMISU), so nothing
     * is requested on older devices. The context is cast to Activity, and the grant or denial
     * arrives in that activity's onRequestPermissionsResult with request code 101.
     */
    public static void checkNotificationPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        101);
            }
        }
    }

    /**
     * Unlike checkIfStringContainsSpecialCharacters, this check flags only the listed symbols, so
     * letters, digits, spaces, '.', '-', '_' and '@' pass. "a-b" gives false and "a#b" gives true.
     * The loop does not stop at the first match and prints one line for each flagged character; an
     * empty string gives false.
     */
    public static boolean checkSpecialCharactersBetweenString(String value) {
        boolean result = false;
        String specialChars = "!#$%^&*()?~|₹+×÷=\"':;/{},`√£¢€¥¡¿[]•∆π™℅¶♂♀【】°℃®©\\◆●<>/";
        for (int i = 0; i < value.length(); i++) {
            if (specialChars.contains(Character.toString(value.charAt(i)))) {
                System.out.println(value + " contains special character");
                result = true;
            }
        }
        return result;
    }

    /**
     * Animates the view's height from its current measured height down to 0 over 300 ms, with
     * deceleration.
     */
    public static void collapseOptInToggle(final View v) {
        int finalHeight = v.getMeasuredHeight();
        ValueAnimator animator = ValueAnimator.ofInt(finalHeight, 0);
        animator.addUpdateListener(animation -> {
            // Each frame writes the animated height into the layout params, and requestLayout
            // makes the parent apply it.
            v.getLayoutParams().height = (Integer) animation.getAnimatedValue();
            v.requestLayout();
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the height reaches 0 the view is set to GONE so it takes no space. Its
                // layout height stays 0 until expandOptInToggle measures it again.
                v.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    // Returns the decoded payload (second part) of a JWT.
    public static String decoded(String JWTEncoded) {
        // Splits on a literal dot, so a token must have at least two dot-separated parts, or
        // indexing [1] throws ArrayIndexOutOfBoundsException. Only that middle part is decoded.
        try {

            String body = getJson(JWTEncoded.split("\\.")[1]);
            return body;
        } catch (UnsupportedEncodingException e) {
            // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which this
            // catch does not handle and which reaches the caller.
            throw new RuntimeException();
        }
    }

    /**
     * getDataDir creates the "Thread" folder before the existence check, so this returns true
     * whenever that folder could be created. The return value reflects the existence check, not
     * the result of delete.
     */
    public static boolean deleteDataDir(Context context) {
        String dataPath = getDataDir(context).getAbsolutePath();
        File dataDir = new File(dataPath);
        if (dataDir.exists()) {
            dataDir.delete();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Depth-first removal. Each child is deleted, then the method recurses into it. A plain file
     * is removed at once, and the recursive call then returns false because the file no longer
     * exists. A non-empty subdirectory is not removed by the first delete, since File.delete
     * removes only empty directories; the recursive call empties it and deletes it. The directory
     * itself is deleted last, and the result is true whenever it existed at the start.
     */
    public static boolean deleteExitsFileDir(File directory) {
        if (directory.exists()) {
            if (directory.isDirectory()) {
                for (File file : directory.listFiles()) {
                    file.delete();
                    deleteExitsFileDir(file);
                }
            }
            directory.delete();
            return true;
        } else
            return false;
    }

    /**
     * Dismisses only a dialog that is still showing. dismiss can throw IllegalArgumentException
     * when the dialog's window is no longer attached, for example after its activity is gone, so
     * that exception is caught. The field keeps its reference until the next show call replaces
     * it.
     */
    public static void dismissAlertDialog() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            try {
                mAlertDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same behavior as dismissAlertDialog, but for the dialog created by showAlertDialogSingle.
     */
    public static void dismissAlertDialogSingle() {
        if (mAlertDialogSingle != null && mAlertDialogSingle.isShowing()) {
            try {
                mAlertDialogSingle.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Measures the view at the parent's exact width with an unbounded height to find its full
     * content height, so the parent must already be laid out; before layout its width is 0. The
     * height then animates from 1 pixel to that value over 300 ms. OvershootInterpolator makes it
     * briefly exceed the target before it settles.
     */
    public static void expandOptInToggle(final View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int finalHeight = v.getMeasuredHeight();
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofInt(1, finalHeight);
        animator.addUpdateListener(animation -> {
            v.getLayoutParams().height = (Integer) animation.getAnimatedValue();
            v.requestLayout();
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After the animation the height goes back to WRAP_CONTENT, so later content
                // changes resize the view instead of keeping the measured pixel height.
                v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(300);
        animator.setInterpolator(new OvershootInterpolator());
        animator.start();
    }

    /**
     * True when the first character is an ASCII letter or digit; "_abc" gives false. An empty
     * string throws StringIndexOutOfBoundsException.
     */
    public static boolean firstCharacter(String value) {
        String s = String.valueOf(value.charAt(0));
        return !checkIfStringContainsSpecialCharacters(s);
    }

    public static String getCurrentDate(String dateFormat) {
        // The "en" locale keeps month and day names and digits in English whatever the device
        // language is; the time is shown in the device's default time zone.
        SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat, new Locale("en"));

        return dateFormatter.format(Calendar.getInstance().getTime());
    }

    /**
     * Returns null when no profile is stored.
     */
    public static String getCurrentMobile() {
        Profile profile = MainApp.appComponents.getResourceManager().getStoredProfile();
        return profile != null ? profile.mobile : null;
    }

    /**
     * Raw offset in milliseconds, without daylight saving; a zone at UTC+5:30 gives 19800000.
     */
    public static long getCurrentOffset() {
        return Calendar.getInstance().getTimeZone().getRawOffset();
    }

    public static String getCurrentUserName() {
        Profile profile = MainApp.appComponents.getResourceManager().getStoredProfile();
        return profile != null ? profile.getCognitoUsername() : null;
    }

    /**
     * Creates the "Thread" folder under the app's internal files directory on first use.
     */
    public static File getDataDir(Context context) {
        String dataPath = context.getFilesDir().getAbsolutePath() + "/Thread";
        File dataDir = new File(dataPath);

        if (!dataDir.exists()) {
            dataDir.mkdirs();
        }

        return dataDir;
    }

    /**
     * innerDir may contain slashes, and mkdirs then creates every missing level.
     */
    public static File getDataDir(Context context, String innerDir) {
        String dataPath = context.getFilesDir().getAbsolutePath() + "/" + innerDir;
        File dataDir = new File(dataPath);

        if (!dataDir.exists()) {
            dataDir.mkdirs();
        }

        return dataDir;
    }

    /**
     * Only builds the path, which ends with a slash so callers can append a file name; the folder
     * is not created here.
     */
    public static String getFilePath() {
        return MainApp.appContext.getFilesDir().getPath() + "/surveys/";
    }

    /**
     * Reads the three image lists stored by the set…ImageModelPrefs methods. A missing key gives a
     * null string, and Gson returns null for it, so the map always has all three keys but any
     * value may be null. The TypeToken keeps the generic element type, so the elements come back
     * as PsoriasisImageModel objects rather than generic maps.
     */
    public static HashMap<String, ArrayList<PsoriasisImageModel>> getImagesFromPref() {
        SharedPreferences prefs = MainApp.appContext.getSharedPreferences("preferencename", Context.MODE_PRIVATE);
        String json = prefs.getString("upperImageModel", null);
        String shoulderJson = prefs.getString("shoulderImageModel", null);
        String lowerJson = prefs.getString("lowerImageModel", null);

        HashMap<String, ArrayList<PsoriasisImageModel>> psoriasisImageModels = new HashMap<>();
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<PsoriasisImageModel>>() {
        }.getType();
        ArrayList<PsoriasisImageModel> image = gson.fromJson(json, type);
        ArrayList<PsoriasisImageModel> shoulderimage = gson.fromJson(shoulderJson, type);
        ArrayList<PsoriasisImageModel> lowerimage = gson.fromJson(lowerJson, type);
        psoriasisImageModels.put("upperImageModel", image);
        psoriasisImageModels.put("shoulderImageModel", shoulderimage);
        psoriasisImageModels.put("lowerImageModel", lowerimage);

        return psoriasisImageModels;

    }

    private static String getJson(String strEncoded) throws UnsupportedEncodingException {
        // URL_SAFE decodes the alphabet that uses '-' and '_' in place of '+' and '/', which is
        // the alphabet of JWT segments.
        byte[] decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE);
        return new String(decodedBytes, StandardCharsets.UTF_8);
    }

    /**
     * Deserializing into the raw ArrayList.class gives no element type, so JSON strings come back
     * as String but JSON numbers would come back as Double. Returns null when "PsoriasisValue" is
     * absent, and a JSON literal null, as written by removeSinglePrefs for a null list, also gives
     * null.
     */
    public static ArrayList<String> getPrefs() {
        SharedPreferences prefs = MainApp.appContext.getSharedPreferences("preferencename", Context.MODE_PRIVATE);
        String json = prefs.getString("PsoriasisValue", null);
        return new Gson().fromJson(json, ArrayList.class);

    }

    /**
     * From API 24 the compact mode separates block elements with single newlines; older devices
     * use the single-argument form, which has no mode flag.
     */
    public static Spanned getSpannedText(String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT);
        } else {
            return Html.fromHtml(text);
        }
    }

    public static String getTimeZoneID() {
        // Returns the zone ID of the device default, such as "Europe/Paris".
        return Calendar.getInstance(TimeZone.getDefault()).getTimeZone().getID();
    }

    /**
     * The reference is cleared after hiding, so a second call does nothing.
     */
    public static void hideProgressBar() {
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
                progressBar = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clearing the field lets showProgressDialog start fresh and makes repeated hide calls
     * harmless.
     */
    public static void hideProgressDialog() {
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same pattern as hideProgressDialog, for the schedule dialog only.
     */
    public static void hideScheduleProgressDialog() {
        try {
            if (mScheduleProgressDialog != null) {
                mScheduleProgressDialog.dismiss();
                mScheduleProgressDialog = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Passes when the field is optional or its trimmed text is non-empty, and clears any error
     * shown earlier. A mandatory field with "   " fails and shows the mandatory-field message. A
     * null text throws.
     */
    public static boolean isAnswerValid(Context context, boolean isMandatory, CharSequence text, TextInputLayout textInputLayout) {
        if (!isMandatory || !TextUtils.isEmpty(text.toString().trim())) {
            textInputLayout.setErrorEnabled(false);
            return true;
        } else {
            textInputLayout.setError(Sydalio.getString(context, R.string.error_mandatory_field));
            textInputLayout.setErrorEnabled(true);
            return false;
        }
    }


    /**
     * Only topicId is checked, taken as a full file path.
     */
    public static boolean isFilePathExits(Context context, String topicId) {
        File file = new File(topicId);
        return file.exists();
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, such as in airplane
     * mode. isConnected is false while a connection is still being set up.
     */
    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static boolean isNullOrBlank(String s) {
        // trim drops leading and trailing whitespace, so "   " counts as blank.
        return (s == null || s.trim().length() == 0);
    }

    /**
     * Accepts 6 to 15 digits and nothing else: "012345" passes, while "+12345678" and "12 345 678"
     * fail.
     */
    public static boolean isValidNonMobilePhNumber(String phNumber) {
        return !android.text.TextUtils.isEmpty(phNumber) && NON_MOBILE_PH_NUMBER.matcher(phNumber).matches();
    }

    /**
     * Requires at least 8 characters with at least one letter, one digit and one listed symbol,
     * with no upper limit. "abc12345" fails because it has no symbol, and "abc123!x" passes.
     */
    public static boolean isValidPassword(String password) {
        return !android.text.TextUtils.isEmpty(password) && PASSWORD.matcher(password).matches();
    }

    /**
     * Accepts an optional '+' with 1 to 3 digits and an optional dash or space, then 4 to 15
     * digits. "+91 9876543210" passes and "98-76" fails.
     */
    public static boolean isValidPhoneNumber(String phoneNumber) {
        return !android.text.TextUtils.isEmpty(phoneNumber) && PHONE_NUMBER.matcher(phoneNumber).matches();
    }

    /**
     * Same check as firstCharacter, applied to the last character; an empty string throws.
     */
    public static boolean lastCharacter(String value) {
        String s = String.valueOf(value.charAt(value.length() - 1));
        return !checkIfStringContainsSpecialCharacters(s);
    }

    /**
     * Chooses a pattern from pageName and the stored "defaultDateFormat": "DMY" puts the day
     * first, "YMD" puts the year first, and any other value, including the empty default, puts the
     * month first. The locale comes from "languageCulture", which defaults to "en". An unknown
     * pageName falls to the plain day-month-year patterns, and a null pageName throws.
     */
    public static String localizationDate(Date date, String pageName) {
        String defaultDateFormat = PreferenceCache.getPreferences(true).getString("defaultDateFormat", "");
        Locale defaultDateLocale = LanguageUtils.getLocaleFromSelectedLanguage(PreferenceCache.getPreferences(true).getString("languageCulture", "en"));
        SimpleDateFormat simpleDateFormat = null;
        // The confirm-appointment patterns put the weekday on its own line through the embedded
        // newline; the "telehealth" patterns keep it on the same line, followed by a comma.
        if (pageName.equals("telehealth_confirm_appointment")) {
            if ("DMY".equals(defaultDateFormat)) {
                simpleDateFormat = new SimpleDateFormat("EEEE\nd MMMM, yyyy", defaultDateLocale);
            } else if ("YMD".equals(defaultDateFormat)) {
                simpleDateFormat = new SimpleDateFormat("EEEE\nyyyy, MMMM d", defaultDateLocale);
            } else {
                simpleDateFormat = new SimpleDateFormat("EEEE\nMMMM d, yyyy", defaultDateLocale);
            }
        } else if (pageName.equals("telehealth")) {
            if ("DMY".equals(defaultDateFormat)) {
                simpleDateFormat = new SimpleDateFormat("EEEE, d MMMM, yyyy", defaultDateLocale);
            } else if ("YMD".equals(defaultDateFormat)) {
                simpleDateFormat = new SimpleDateFormat("EEEE, yyyy, MMMM d", defaultDateLocale);
            } else {
                simpleDateFormat = new SimpleDateFormat("EEEE, MMMM d, yyyy", defaultDateLocale);
            }
        } else if (pageName.equals("birthdate")) {
            // Sets how much of the birthdate is shown: 0 is the full date, 1 is month and year,
            // and 2 is year only. Each registration field is checked, so when both keys are
            // present, whichever appears later decides.
            int age = 0;
            RegistrationModel registrationModel = (RegistrationModel) MainApp.storageComponents.getResourceProvider().getRegistrationResource().create(MainApp.appContext);
            List<RegistrationModel.Data> totalFields = registrationModel.totalFields;

            for (RegistrationModel.Data data : totalFields) {
                if (data.key.equals("dobWithMonthYear")) {
                    age = 1;
                } else if (data.key.equals("dobWithYear")) {
                    age = 2;
                }
            }
            if ("DMY".equals(defaultDateFormat)) {
                if (age == 0) {
                    simpleDateFormat = new SimpleDateFormat("d MMMM yyyy", defaultDateLocale);
                } else if (age == 1) {
                    simpleDateFormat = new SimpleDateFormat("MMMM yyyy", defaultDateLocale);
                } else {
                    simpleDateFormat = new SimpleDateFormat("yyyy", defaultDateLocale);
                }
            } else if ("YMD".equals(defaultDateFormat)) {
                if (age == 0) {
                    simpleDateFormat = new SimpleDateFormat("yyyy MMMM d", defaultDateLocale);
                } else if (age == 1) {
                    simpleDateFormat = new SimpleDateFormat("yyyy MMMM", defaultDateLocale);
                } else {
                    simpleDateFormat = new SimpleDateFormat("yyyy", defaultDateLocale);
                }
            } else {
                if (age == 0) {
                    simpleDateFormat = new SimpleDateFormat("MMMM d, yyyy", defaultDateLocale);
                } else if (age == 1) {
                    simpleDateFormat = new SimpleDateFormat("MMMM, yyyy", defaultDateLocale);
                } else {
                    simpleDateFormat = new SimpleDateFormat("yyyy", defaultDateLocale);
                }
            }
        } else {
            if ("DMY".equals(defaultDateFormat)) {
                simpleDateFormat = new SimpleDateFormat("d MMMM yyyy", defaultDateLocale);
            } else if ("YMD".equals(defaultDateFormat)) {
                simpleDateFormat = new SimpleDateFormat("yyyy MMMM d", defaultDateLocale);
            } else {
                simpleDateFormat = new SimpleDateFormat("MMMM d, yyyy", defaultDateLocale);
            }
        }
        // Formats in the device's default time zone, since none is set on the formatter.
        return simpleDateFormat.format(date);
    }

    /**
     * "24hr" gives a pattern like 14:05; any other value gives 02:05 PM, with the AM/PM marker in
     * the chosen locale.
     */
    public static String localizationTime(Date date) {
        String defaultTimeFormat = PreferenceCache.getPreferences(true).getString("defaultTimeFormat", "");
        Locale defaultTimeLocale = LanguageUtils.getLocaleFromSelectedLanguage(PreferenceCache.getPreferences(true).getString("languageCulture", "en"));
        SimpleDateFormat simpleDateFormat = null;
        if ("24hr".equals(defaultTimeFormat)) {
            simpleDateFormat = new SimpleDateFormat("HH:mm", defaultTimeLocale);
        } else {
            simpleDateFormat = new SimpleDateFormat("hh:mm a", defaultTimeLocale);
        }
        return simpleDateFormat.format(date);
    }

    // Opens the system's details settings of this app, where its permissions are turned on.
    public static void openAppSettings(Context context) {
        // No new-task flag is added, so the context should be an Activity; starting an activity
        // from a non-Activity context without that flag throws.
        Intent appSettingIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        appSettingIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(appSettingIntent);
    }

    // Reads the content behind a file:/// URL; any other value, or a failed read, returns the input unchanged.
    public static String readHtml(String filePath) {
        if (filePath.contains("file:///")) {
            StringBuilder buf = new StringBuilder();
            BufferedReader reader = null;
            try {
                URL url = new URL(filePath);
                reader = new BufferedReader(new InputStreamReader(url.openStream()));
                String str;
                // readLine strips line terminators, so lines are joined with no separator, and a
                // file holding "a" and "b" on two lines yields "ab".
                while ((str = reader.readLine()) != null) {
                    buf.append(str);
                }
                // The result replaces filePath only after the whole file is read, so a read that
                // fails partway leaves the original input to be returned.
                filePath = buf.toString();
            } catch (IOException e) {
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return filePath;

    }

    /**
     * After this, getImagesFromPref returns null for all three keys.
     */
    public static void removeAllImagePrefs() {
        SharedPreferences prefs = MainApp.appContext.getSharedPreferences("preferencename", Context.MODE_PRIVATE);
        prefs.edit().remove("upperImageModel").apply();
        prefs.edit().remove("shoulderImageModel").apply();
        prefs.edit().remove("lowerImageModel").apply();
    }

    /**
     * Removes only the "PsoriasisValue" list; the image lists stay stored.
     */
    public static void removeAllPrefs() {
        SharedPreferences prefs = MainApp.appContext.getSharedPreferences("preferencename", Context.MODE_PRIVATE);
        prefs.edit().remove("PsoriasisValue").apply();
    }

    /**
     * Removes the first element from the caller's own list and stores what remains. A null list is
     * stored as the JSON literal null, which getPrefs reads back as null.
     */
    public static void removeSinglePrefs(ArrayList<String> arrayList) {
        SharedPreferences sharedPreferences = MainApp.appContext.getSharedPreferences("preferencename", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (arrayList != null && arrayList.size() > 0)
            arrayList.remove(0);

        editor.putString("PsoriasisValue", new Gson().toJson(arrayList));
        editor.apply();
    }

    /**
     * Changes both the JVM default locale, which affects later SimpleDateFormat objects built
     * without an explicit locale, and the resources configuration that this context uses for its
     * lookups.
     */
    public static void setCalenderLanguageStyle(String locale, Context context) {
        Locale language = LanguageUtils.getLocaleFromSelectedLanguage(locale);
        Locale.setDefault(language);
        Configuration configuration = new Configuration();
        configuration.locale = language;
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    /**
     * Finds the country whose code equals the stored "countryIsoCode2" and saves its date and time
     * formats. If no code is stored or none matches, nothing is written and earlier values stay.
     * The loop does not stop at a match, so with duplicate codes the last match wins.
     */
    public static void setLocalizationDateTime(Context context) {
        List<CountryCode> countryCodes = MainApp.appComponents.getResourceManager().getCountryCodes(context);
        String iSO2 = PreferenceCache.getPreferences(true).getString("countryIsoCode2", "");
        if (countryCodes != null && !countryCodes.isEmpty()) {
            for (int i = 0; i < countryCodes.size(); i++) {
                String codeString = countryCodes.get(i).code;
                if (!iSO2.isEmpty() && iSO2.equals(codeString)) {
                    PreferenceCache.getPreferences(true).edit().putString("defaultDateFormat", countryCodes.get(i).defaultDateFormat).apply();
                    PreferenceCache.getPreferences(true).edit().putString("defaultTimeFormat", countryCodes.get(i).defaultTimeFormat).apply();
                }
            }
        }
    }

    /**
     * Overwrites the whole lower list; getImagesFromPref reads it back under the same key.
     */
    public static void setLowerImageModelPrefs(List<PsoriasisImageModel> psoriasisImageModelList) {
        SharedPreferences sharedPreferences = MainApp.appContext.getSharedPreferences("preferencename", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("lowerImageModel", new Gson().toJson(psoriasisImageModelList));
        editor.apply();
    }

    /**
     * Stores the full list, which getPrefs reads back and removeSinglePrefs shortens from the
     * front.
     */
    public static void setPrefs(ArrayList<String> arrayList) {

        SharedPreferences sharedPreferences = MainApp.appContext.getSharedPreferences("preferencename", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("PsoriasisValue", new Gson().toJson(arrayList));
        editor.apply();
    }

    /**
     * Overwrites the whole shoulder list; getImagesFromPref reads it back under
     * "shoulderImageModel".
     */
    public static void setShoulderImageModelPrefs(List<PsoriasisImageModel> psoriasisImageModelList) {
        SharedPreferences sharedPreferences = MainApp.appContext.getSharedPreferences("preferencename", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("shoulderImageModel", new Gson().toJson(psoriasisImageModelList));
        editor.apply();
    }

    /**
     * Overwrites the whole upper list; getImagesFromPref reads it back under "upperImageModel".
     */
    public static void setUpperImageModelPrefs(List<PsoriasisImageModel> psoriasisImageModelList) {
        SharedPreferences sharedPreferences = MainApp.appContext.getSharedPreferences("preferencename", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("upperImageModel", new Gson().toJson(psoriasisImageModelList));
        editor.apply();

    }

    /**
     * Any tracked dialog is dismissed first, so a new call replaces the old message instead of
     * stacking another dialog on top. If the context's window is gone, for example because the
     * activity has finished, show throws BadTokenException, which is logged and not passed on.
     */
    public static void showAlertDialog(Context context, String text) {
        Util.dismissAlertDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Sydalio.setMessage(builder, text);
        Sydalio.setPositiveButton(builder,
                Sydalio.getString(context.getResources(), R.string.label_ok),
                (dialog, which) -> Util.dismissAlertDialog());
        mAlertDialog = builder.create();
        try {
            mAlertDialog.show();
        } catch (WindowManager.BadTokenException e) {
            AppLogger.debug("showAlertDialog", e.getMessage());
        }

    }

    /**
     * The dialog cannot be cancelled, so the back key and touches outside it do not close it. The
     * positive listener receives null as its View, so it must not use that argument.
     */
    public static void showAlertDialog(Context context, String positiveText, String message, String positiveButtonText, String negativeButtonText, View.OnClickListener positiveShowAlertClickListener) {
        Util.dismissAlertDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Sydalio.setTitle(builder, positiveText);
        Sydalio.setMessage(builder, message);
        builder.setCancelable(false);

        Sydalio.setNegativeButton(builder, negativeButtonText, (dialogInterface, i) -> Util.dismissAlertDialog());

        Sydalio.setPositiveButton(builder, positiveButtonText, (dialogInterface, i) -> positiveShowAlertClickListener.onClick(null));

        mAlertDialog = builder.create();
        try {
            mAlertDialog.show();
        } catch (WindowManager.BadTokenException e) {
            AppLogger.debug("showAlertDialog", e.getMessage());
        }
    }

    /**
     * Same as the overload above, but the negative button calls the caller's listener, again with
     * a null View, instead of dismissing the tracked dialog.
     */
    public static void showAlertDialog(Context context, String positiveText, String message, String positiveButtonText, String negativeButtonText, View.OnClickListener positiveShowAlertClickListener, View.OnClickListener negativeShowAlertClickListener) {
        Util.dismissAlertDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Sydalio.setTitle(builder, positiveText);
        Sydalio.setMessage(builder, message);
        builder.setCancelable(false);

        Sydalio.setNegativeButton(builder, negativeButtonText, (dialogInterface, i) -> negativeShowAlertClickListener.onClick(null));

        Sydalio.setPositiveButton(builder, positiveButtonText, (dialogInterface, i) -> positiveShowAlertClickListener.onClick(null));

        mAlertDialog = builder.create();
        try {
            mAlertDialog.show();
        } catch (WindowManager.BadTokenException e) {
            AppLogger.debug("showAlertDialog", e.getMessage());
        }
    }

    /**
     * Uses mAlertDialogSingle, so it neither replaces nor is replaced by a dialog from
     * showAlertDialog.
     */
    public static void showAlertDialogSingle(Context context, String positiveText, String message, String positiveButtonText, String negativeButtonText,
                                             View.OnClickListener positiveShowAlertClickListener) {
        Util.dismissAlertDialogSingle();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Sydalio.setTitle(builder, positiveText);
        Sydalio.setMessage(builder, message);
        builder.setCancelable(false);

        Sydalio.setNegativeButton(builder, negativeButtonText, (dialogInterface, i) -> Util.dismissAlertDialogSingle());

        Sydalio.setPositiveButton(builder, positiveButtonText, (dialogInterface, i) -> positiveShowAlertClickListener.onClick(null));

        mAlertDialogSingle = builder.create();
        try {
            mAlertDialogSingle.show();
        } catch (WindowManager.BadTokenException e) {
            AppLogger.debug("showAlertDialog", e.getMessage());
        }
    }

    /**
     * Any earlier spinner is hidden first, so only one general progress dialog is tracked; a
     * BadTokenException on show is logged and not thrown.
     */
    public static void showProgressDialog(Context context, String text, boolean isCancelAble) {
        Util.hideProgressDialog();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(text);
        mProgressDialog.setCancelable(isCancelAble);
        try {
            mProgressDialog.show();
        } catch (WindowManager.BadTokenException e) {
            AppLogger.debug("showAlertDialog", e.getMessage());
        }
    }

    /**
     * Independent of showProgressDialog, so both spinners can be visible at the same time.
     */
    public static void showScheduleProgressDialog(Context context, String text, boolean isCancelAble) {
        Util.hideScheduleProgressDialog();
        mScheduleProgressDialog = new ProgressDialog(context);
        mScheduleProgressDialog.setMessage(text);
        mScheduleProgressDialog.setCancelable(isCancelAble);
        try {
            mScheduleProgressDialog.show();
        } catch (WindowManager.BadTokenException e) {
            AppLogger.debug("showAlertDialog", e.getMessage());
        }
    }

    public static boolean validateEmail(String email) {
        return !android.text.TextUtils.isEmpty(email) && email.matches("^[\\w!#$%&'*+/=?`{|}~^-]+(?:\\.[\\w!#$%&'*+/=?`{|}~^-]+)*@(?:[a-zA-Z0-9-]+\\.)+[a-zA-Z]{2,6}$");
    }

    /**
     * Each lookahead checks one required character class anywhere in the string, and ".{8,}" with
     * matches() sets the minimum length.
     */
    private static final Pattern PASSWORD =
            Pattern.compile("^(?=.*[a-zA-Z])(?=.*\\d)(?=.*[-/:;()&@\".,?!'\\[\\]{}#%^*+=_\\\\|~<>$`]).{8,}");

    /**
     * Used by isValidPhoneNumber; the country prefix group is optional as a whole.
     */
    private static final Pattern PHONE_NUMBER =
            Pattern.compile("^(\\+\\d{1,3}[- ]?)?\\d{4,15}$");

    /**
     * Used by isValidNonMobilePhNumber; only digits are allowed, with no prefix or separators.
     */
    private static final Pattern NON_MOBILE_PH_NUMBER =
            Pattern.compile("^\\d{6,15}$");

    private static VantTokenManager mProfilePresenter;
}
