package com.sydalio.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import logging.Logger2;

import support.AppStore;
import support.LoadCallback;
import support.ResultCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SydalioManager {
    public static final Boolean TRUE_VALUE = Boolean.TRUE;
    public static boolean cacheFlagDefault = true;
    public static final String[] TAG_PREFIXES = new String[]{"applnga:", "aplnga:"};
    public Context context;
    public String baseUrl = "https://sdkapicdn.sydalio.com";
    public boolean initialized = false;
    public boolean draftMode3 = false;
    public boolean busy = false;
    public List<String> allowedHosts;
    public Handler handler = null;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public HashMap<Sydalio.PluralRule, String> pluralForms = null;
    /**
     * Non-null while the draft overlay is attached, and showOverlay returns early in that state,
     * so only one overlay is ever added.
     */
    public ViewGroup contentRoot = null;

    /**
     * A repeated call with the current value does nothing, so deactivate runs only on a change
     * from true to false.
     */
    private void setActive(boolean value) {
        if (initialized == value)
            return;
        initialized = value;
        if (!value) {
            deactivate();
        }
    }

    /**
     * Suffix match on the host, so a subdomain passes when its parent domain is listed, e.g. host
     * "sdkapicdn.sydalio.com" matches the entry "sydalio.com". allowedHosts must be non-null
     * before this is called.
     */
    private boolean isAllowedHost(String urlString) {
        String host = "";
        try {
            URL url = new URL(urlString);
            host = url.getHost();
        } catch (MalformedURLException e) {
            Logger2.error("Error 163 - Could not build url from host: %s", urlString, e);
        }
        for (String allowedHost : allowedHosts) {
            if (host.endsWith(allowedHost))
                return true;
        }

        return false;
    }

    /**
     * The guards run in order: already shown, then not in draft mode, then no overlay permission.
     * Without the permission it opens the system settings screen and returns, so it has to be
     * called again once access is granted.
     */
    private void showOverlay() {
        if (contentRoot != null) {
            Logger2.debug("Overlay is already active! Can't add!");
            return;
        }

        if (!isDraftMode()) {
            Logger2.debug("Overlay will only be added in draftmode!");
            return;
        }

        int currentApiVersion = Build.VERSION.SDK_INT;

        if (!Settings.canDrawOverlays(context)) {
            Logger2.error("Could not create draft menu overlay. You need to manually activate the settings permission: 'ACTION_MANAGE_OVERLAY_PERMISSION'.");

            Activity activity_ = AppStore.getCurrentActivity();
            if (activity_ != null) {
                activity_.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
            }
            return;
        }

        // The application context is used so the overlay window is not tied to the lifetime of a
        // single Activity.
        final Context context_ = context.getApplicationContext();

        if (context_ == null) {
            Logger2.error("Could not retrieve appropriate context. Not showing draftmenu!");
        } else {
            LayoutInflater inflater = (LayoutInflater) context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentRoot = (ViewGroup) inflater.inflate(R.layout.sydalio_overlay, null);

            WindowManager windowManager = (WindowManager) context_.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams layoutParams;

            // Full width and only as tall as its content. Below Android O the type comes from
            // getWindowType(); from O on, TYPE_APPLICATION_OVERLAY is the type used for app
            // overlays. FLAG_NOT_TOUCH_MODAL lets touches outside the overlay reach the app
            // underneath, and FLAG_WATCH_OUTSIDE_TOUCH still reports them to the overlay as
            // ACTION_OUTSIDE.
            layoutParams = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    currentApiVersion < Build.VERSION_CODES.O ? getWindowType() : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);

            layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;


            final EditText screenNameEditText = contentRoot.findViewById(R.id.sydalio_screen_name_edit_text);
            // Starts empty so the confirm handler falls back to the spinner selection unless a
            // name is typed.
            screenNameEditText.setText("");
            final Spinner screenTagSpinner = (Spinner) contentRoot.findViewById(R.id.sydalio_spinner_screentag_select);

            // On API 30 the spinner gets its own touch handling unless AppStore reports the extra access
            final boolean performClick = !(currentApiVersion == 30 && AppStore.hasAllFilesAccess());

            if (!performClick) {
                ListView ListView = new ListView(contentRoot.getContext());

                Resources.Theme theme = context_.getTheme();
                int blue = context_.getResources().getColor(R.color.sydalio_blue, theme);
                ListView.setBackgroundColor(blue);

                // DOWN and UP are consumed so that a direct tap does not open the spinner. Every
                // other action is passed on.
                screenTagSpinner.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent e) {
                        if (e.getAction() == MotionEvent.ACTION_UP) {
                            return true;
                        } else if (e.getAction() == MotionEvent.ACTION_DOWN) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
            }

            // Starts empty. It is filled later on the main thread by the loadScreenTags callback.
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context_, R.layout.sydalio_spinner_item);
            dataAdapter.setDropDownViewResource(R.layout.sydalio_spinner_dropdown_item);
            screenTagSpinner.setAdapter(dataAdapter);
            // Stays hidden until the select-screen-name button is pressed.
            screenTagSpinner.setVisibility(View.GONE);
            screenTagSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    // A picked tag is copied into the text field, and the confirm handler takes
                    // the text field first.
                    String selected = (String) parent.getItemAtPosition(position).toString();
                    screenNameEditText.setText(selected);

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            final View draftCaptureScreenMenu = contentRoot.findViewById(R.id.sydalio_draft_capture_screen_menu);

            draftCaptureScreenMenu.setVisibility(View.GONE);

            Button openCaptureScreenMenu = (Button) contentRoot.findViewById(R.id.sydalio_button_open_capture_screen_menu);
            openCaptureScreenMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    draftCaptureScreenMenu.setVisibility(View.VISIBLE);
                }
            });

            Button cancelCapture = (Button) contentRoot.findViewById(R.id.sydalio_button_cancel_capture);
            cancelCapture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    draftCaptureScreenMenu.setVisibility(View.GONE);
                }
            });


            Button selectScreenName = (Button) contentRoot.findViewById(R.id.sydalio_button_select_screen_name);
            selectScreenName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The select button hides itself and the spinner takes its place.
                    selectScreenName.setVisibility(View.GONE);
                    screenTagSpinner.setVisibility(View.VISIBLE);
                    if (performClick) {
                        screenTagSpinner.performClick();
                    } else {
                        // Perform content touch for spinner
                        MotionEvent motionEvent = MotionEvent.obtain(
                                SystemClock.uptimeMillis(),
                                SystemClock.uptimeMillis() + 100,
                                MotionEvent.ACTION_UP, 0, 0, 0);
                        screenTagSpinner.dispatchTouchEvent(motionEvent);
                    }
                }
            });

            Button btnConfirm = (Button) contentRoot.findViewById(R.id.sydalio_button_confirm_capture);
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Spinner screenTagSpinner = (Spinner) contentRoot.findViewById(R.id.sydalio_spinner_screentag_select);
                    // Null when the spinner has no item selected, e.g. before any tags have
                    // loaded.
                    String tagName = screenTagSpinner.getSelectedItem() != null ? (String) screenTagSpinner.getSelectedItem() : null;
                    String screenNameText = screenNameEditText.getText().toString();
                    // A typed name overrides the spinner selection. If both are empty, tagName
                    // stays null.
                    if (!screenNameText.equals("")) {
                        tagName = screenNameText;
                    }
                    final String selectedTag = tagName;
                    ResultCallback<Boolean> callback = new ResultCallback<Boolean>() {
                        @Override
                        public void onResult(Boolean success) {
                            String message;
                            if (success) {
                                message = "Successfully uploaded screenshot for tag: " + selectedTag + "!";
                            } else {
                                message = "Failed to upload screenshot!";
                            }

                            Logger2.debug(message);

                            // The result may arrive off the main thread, so the Toast is posted
                            // through postDelayed with no delay.
                            SydalioManager.runPostDelayed(SydalioManager.this, new Runnable() {
                                @Override
                                public void run() {
                                    Toast toast = Toast.makeText(SydalioManager.getContext(SydalioManager.this).getApplicationContext(), message,
                                            Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            }, 0L);
                        }
                    };

                    captureScreenshot(tagName, null, AppStore.isFullCapture(), callback);
                }
            });

            Button exit = (Button) contentRoot.findViewById(R.id.sydalio_button_exit);
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SydalioManager.reloadTranslations(SydalioManager.this);
                }
            });

            Button createIssue = (Button) contentRoot.findViewById(R.id.sydalio_button_create_issue);
            createIssue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SydalioManager.refreshTranslations(SydalioManager.this);
                }
            });

            // Runs on the loadScreenTags executor thread. Adapter changes are therefore posted to
            // the handler, and contentRoot is checked first in case the overlay is gone.
            ResultCallback<List<String>> callback = new ResultCallback<List<String>>() {
                @Override
                public void onResult(List<String> screentags) {
                    Logger2.debug("loadScreentags result %s, size %s", screentags, (screentags != null ? screentags.size() : null));
                    if (screentags == null) {
                        Logger2.debug("Screen Tag List returned null!");
                        return;
                    }
                    if (contentRoot == null) {
                        Logger2.debug("Overlay not found!");
                        return;
                    }

                    SydalioManager.runPostDelayed(SydalioManager.this, new Runnable() {
                        @Override
                        public void run() {
                            Spinner screentagSpinner = (Spinner) contentRoot.findViewById(R.id.sydalio_spinner_screentag_select);
                            ArrayAdapter<String> adapter = (ArrayAdapter<String>) screentagSpinner.getAdapter();
                            adapter.clear();
                            // The previous list is replaced and not merged. An empty result leaves
                            // the spinner with no items.
                            for (String screentag : screentags) {
                                adapter.add(screentag);
                            }
                        }
                    }, 0L);

                }
            };
            loadScreenTags(callback);


            try {
                if (null != windowManager)
                    windowManager.addView(contentRoot, layoutParams);
                else
                    throw new Exception();
            } catch (Exception e) {
                Logger2.debug("Error adding overlay : %s", e);

                Logger2.error("Could not create draft menu overlay. You might need to add the permission: 'android.permission.SYSTEM_ALERT_WINDOW' to your manifest.");
            }
        }
    }

    private void initializeLater(final Context context) {
        // A zero delay still defers initialize, with mode 1, to a later turn of the handler's
        // message loop instead of running it inside the caller.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                SydalioManager.runInitialize(SydalioManager.this, context, 1);
            }
        }, 0L);
    }

    private void loadScreenTags(final ResultCallback<List<String>> callback) {
        Logger2.debug("loadScreenTags called");
        ExecutorService executorService2 = Executors.newSingleThreadExecutor();
        executorService2.execute(new Runnable() {
            @Override
            public void run() {
                SydalioManager manager = SydalioManager.this;
                if (manager == null) {
                    Logger2.warn("Loading screen tags aborted.");
                    return;
                }

                // The app id from the credentials is part of the path, so the credentials must be
                // set before this runs.
                String urlString = SydalioManager.getServerUrl(manager) + "/v3/mobile-apps/sdk/" + SydalioManager.getCredentials(manager).appId + "/screenTag";
                JSONObject json = new JSONObject();
                // Unix time in seconds. The signed string is timestamp + params + timestamp, so
                // with params "{}" and timestamp T the HMAC covers T + "{}" + T. The same
                // timestamp is sent as a header so the server can check the signature.
                String timestamp = Long.toString(Calendar.getInstance().getTimeInMillis() / 1000);
                String paramstring = json.toString();
                Logger2.debug("paramstring : %s", paramstring);
                String hmac = AppStore.computeHmac(timestamp + paramstring + timestamp, SydalioManager.getCredentials(manager).appSecret);

                ArrayList<String> screenTagResults = null;
                try {
                    // The JSON params travel URL-encoded in the query, so "{}" becomes "%7B%7D".
                    urlString += "?params=" + URLEncoder.encode(paramstring, "UTF-8");
                    URL url = new URL(urlString);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("timestamp", timestamp);
                    connection.setRequestProperty("hmac", hmac);


                    int responseCode = connection.getResponseCode();

                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        Logger2.debug("parsing screenTags...");
                        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        String inputLine;
                        StringBuffer response = new StringBuffer();

                        while ((inputLine = in.readLine()) != null) {
                            // The newlines that readLine strips are added back. They do not affect
                            // the JSON parse.
                            response.append(inputLine).append('\n');
                        }

                        Logger2.debug("response %s", response.toString());
                        // The body must be a top-level JSON array. An object or other value
                        // throws, and that is caught below.
                        JSONArray jsonResponse = new JSONArray(response.toString());
                        screenTagResults = new ArrayList<>();

                        final int n = jsonResponse.length();

                        for (int i = 0; i < n; ++i) {
                            Logger2.debug("screenTag %s", jsonResponse.getString(i));
                            screenTagResults.add(jsonResponse.getString(i));
                        }

                    } else {

                        StringBuilder stringBuilder = new StringBuilder();
                        // Error bodies are delivered on the error stream
                        InputStream errorStream = connection.getErrorStream();
                        // Error bodies are read from the error stream, falling back to the input
                        // stream when that is null. If that fallback throws, the outer IOException
                        // catch handles it.
                        BufferedReader br = new BufferedReader(new InputStreamReader(errorStream != null ? errorStream : connection.getInputStream()));
                        String line;
                        while ((line = br.readLine()) != null) {
                            stringBuilder.append(line);
                        }

                        String response = stringBuilder.toString();
                        connection.disconnect();
                        JSONObject jsonResponse = null;
                        try {
                            jsonResponse = new JSONObject(response);
                        } catch (Exception e) {
                            Logger2.error("Error 166 - Exception while parsing response. (%s)", e.getLocalizedMessage(), e);
                        }

                        // Both a parse failure and a JSON body without "message" are logged, but
                        // the callback still gets null.
                        if (jsonResponse == null) {
                            Logger2.error("Error 167 - Failed to parse json response. (%s)", response);
                        } else {
                            String responseMsg = null;
                            try {
                                responseMsg = jsonResponse.getString("message");
                            } catch (JSONException e) {
                                Logger2.debug("Error doesn't contain a message. (%s)", response);
                            }
                            String errorMessage = (responseMsg == null ? "No message found" : responseMsg);
                            Logger2.error("Error 168 - Response ErrorMessage: %s - StatusCode: %d", errorMessage, responseCode);
                        }
                    }

                    connection.disconnect();
                } catch (MalformedURLException e) {
                    Logger2.error("Error 169 - MalformedURLException %s", e, e);
                } catch (IOException e) {
                    Logger2.error("Error 170 - IOException %s", e, e);
                } catch (Exception e) {
                    Logger2.error("Error 171 - Exception %s", e, e);
                } finally {
                    // The callback always fires exactly once, on this worker thread. It gets null
                    // for a non-200 response or any exception, and an empty list for an empty
                    // array.
                    if (callback != null) {
                        callback.onResult(screenTagResults);
                    }
                }
            }
        });
    }

    /**
     * Static forwarders give callers outside this class a way to reach the private and instance
     * methods through a manager reference.
     */
    public static void runInitialize(SydalioManager manager, Context context, int mode) {
        manager.initialize(context, mode);
    }

    public static void runPostDelayed(SydalioManager manager, Runnable runnable, long delay) {
        manager.postDelayed(runnable, delay);
    }

    public static void runUpdateValue(SydalioManager manager, String first, String second) {
        manager.updateValue(first, second);
    }

    public static void runUploadScreenshot(SydalioManager manager, List views, String tag, List ids, boolean flag, String extra, ResultCallback callback) {
        manager.uploadScreenshot(views, tag, ids, flag, extra, callback);
    }

    public static void runLoadTranslations(SydalioManager manager, List first, List second, String value, LoadCallback callback) {
        manager.loadTranslations(first, second, value, callback);
    }

    public static boolean runTryRefresh(SydalioManager manager) {
        return manager.tryRefresh();
    }

    public static void runSetActive(SydalioManager manager, boolean value) {
        manager.setActive(value);
    }

    public static void runReset(SydalioManager manager) {
        manager.reset();
    }

}
