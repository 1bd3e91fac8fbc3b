/*
 * Runs one question step that reads a measurement from a Bluetooth device and stores it as the
 * step result. initialize inflates the views and renders the HTML title and body. It then either
 * searches for the device with a 30 s timeout or, when the activity already reports a connection,
 * starts measuring. setLayoutState switches the visible panels in response to device status events
 * moved onto the main looper: CONNECTED leads to READING after 3 s, START runs a progress ticker
 * thread, and a SkinMeasurement becomes a GpskinSurveyResult shown as COMPLETE. The next-survey
 * button saves that result as JSON, while skip and back leave without one.
 */
package com.thread.TURBO.ui.layout.gpskinsurvey;

import applogger.AppLogger;
import applogger.LogTags;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydalio.android.Sydalio;
import com.google.gson.Gson;
import com.thread.TURBO.R;
import com.thread.TURBO.model.GpSkinMeasurement;
import com.thread.TURBO.model.GpskinSurveyResult;
import com.thread.threadexternallibraries.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import measurement.SkinMeasurement;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.ui.views.LocalWebView;
import org.talberia.backbone.utils.ResUtils;
import org.talberia.backbone.utils.ViewUtils;

import org.greenrobot.eventbus.Subscribe;

/**
 * Is both the step view and the click listener for its three controls; the view fields are found
 * in initialize, so every other method assumes initialize has run.
 */
public class GpskinStepLayout extends RelativeLayout implements StepLayout, View.OnClickListener {

    private static final String className = GpskinStepLayout.class.getCanonicalName();
    private GpskinStep step;
    private StepResult<Object> stepResult;
    /**
     * Set when the invalid-measurement dialog goes up and cleared by its OK button, so repeated
     * INVALID_MEASUREMENT events show at most one dialog at a time.
     */
    boolean invalidMeasurementShown;
    RelativeLayout bluetoothLayout;
    RelativeLayout readingLayout;
    TextView searchingText;
    RelativeLayout connectionFailedLayout;
    ImageView checkboxImage;
    AVLoadingIndicatorView loadingIndicator;
    ProgressBar progressBar;
    LocalWebView webView;
    LocalWebView titleWebView;
    private int progress = 0;
    /**
     * Volatile because the main thread replaces or clears it while the ticker thread reads it on
     * every pass; a ticker whose thread is no longer stored here exits.
     */
    private volatile Thread progressThread;
    TextView progressText;
    RelativeLayout openBluetoothLayout;
    /**
     * Main-looper handler shared by the search timeout, the delayed READING switch, ticker posts
     * and the measurement save, so one removeCallbacksAndMessages(null) cancels them all.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    public GpskinSurveyResult surveyResult;
    private StepCallbacks callbacks;
    ImageView assessmentImage;
    ViewTaskActivity taskActivity;
    BluetoothManager bluetoothManager;
    BluetoothAdapter bluetoothAdapter;
    private long timeoutMillis = 30000L;
    /**
     * Only the latest search timeout is held, so removeCallbacks on it misses earlier ones.
     */
    Runnable searchTimeoutTask;
    Button nextSurveyButton;
    private TextView skipNextText;
    Button nextButton;
    /**
     * Kept after the first invalid measurement so later ones reshow the same dialog.
     */
    AlertDialog.Builder invalidMeasurementDialog;

    String addMessage;
    boolean messageEnabled = false;
    boolean popupShown = false;

    public GpskinStepLayout(Context context) {
        super(context);
    }

    public GpskinStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GpskinStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Method for setting Layout state
     *
     * @param layoutType The states of layout
     */
    private void setLayoutState(BluetoothLayoutType layoutType) {
        // Common reset before every state: hide the progress text, restore the searching message,
        // hide the next-survey button and show the body web view, which is looked up again if
        // releaseWebViews has nulled it.
        progressText.setVisibility(GONE);
        Sydalio.setText(searchingText, Sydalio.getString(getResources(), R.string.searching_for_device_gp_skin));
        nextSurveyButton.setVisibility(INVISIBLE);
        if (webView == null)
            webView = findViewById(R.id.webview);

        webView.setVisibility(VISIBLE);

        progressText.setTextColor(getResources().getColor(R.color.greyish_brown));
        Sydalio.setText(progressText, Sydalio.getString(getResources(), R.string.label_gpskin_reading_in_progress));

        switch (layoutType) {
            case SEARCH:
                bluetoothLayout.setVisibility(VISIBLE);
                connectionFailedLayout.setVisibility(GONE);
                openBluetoothLayout.setVisibility(GONE);
                readingLayout.setVisibility(GONE);
                loadingIndicator.setVisibility(VISIBLE);
                checkboxImage.setVisibility(GONE);
                // Unless a CONNECTED state removes it first, this moves the view to FAILED after
                // timeoutMillis; each SEARCH posts a fresh runnable.
                searchTimeoutTask = new Runnable() {
                    @Override
                    public void run() {
                        setLayoutState(BluetoothLayoutType.FAILED);
                    }
                };
                handler.postDelayed(searchTimeoutTask, timeoutMillis);
                break;
            case CONNECTED:
                Sydalio.setText(searchingText, Sydalio.getString(getResources(), R.string.device_connected_gp_skin));
                openBluetoothLayout.setVisibility(GONE);
                bluetoothLayout.setVisibility(VISIBLE);
                connectionFailedLayout.setVisibility(GONE);
                readingLayout.setVisibility(GONE);
                loadingIndicator.setVisibility(GONE);
                checkboxImage.setVisibility(VISIBLE);
                // Clears every pending post on the shared handler: the search timeout, queued
                // progress-bar ticks, and any queued result save from onEvent(SkinMeasurement).
                handler.removeCallbacks(searchTimeoutTask);
                handler.removeCallbacksAndMessages(null);
                // The checkbox confirmation stays for 3000 ms before READING; this post is also
                // dropped when back or skip clears the handler.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setLayoutState(BluetoothLayoutType.READING);
                    }
                }, 3000);
                break;
            case FAILED:
                bluetoothLayout.setVisibility(GONE);
                openBluetoothLayout.setVisibility(GONE);
                connectionFailedLayout.setVisibility(VISIBLE);
                readingLayout.setVisibility(GONE);
                break;
            case DISCONNECTED:
                bluetoothLayout.setVisibility(GONE);
                connectionFailedLayout.setVisibility(GONE);
                openBluetoothLayout.setVisibility(VISIBLE);
                readingLayout.setVisibility(GONE);
                break;
            case READING:
                openBluetoothLayout.setVisibility(GONE);
                progressBar.setVisibility(INVISIBLE);
                webView.setVisibility(VISIBLE);
                progressText.setTextColor(getResources().getColor(R.color.greyish_brown));
                Sydalio.setText(progressText, Sydalio.getString(getResources(), R.string.label_gpskin_reading_in_progress));
                bluetoothLayout.setVisibility(GONE);
                connectionFailedLayout.setVisibility(GONE);
                readingLayout.setVisibility(VISIBLE);
                // Clearing the reference makes a running ticker fail its loop check and exit, and
                // the bar restarts at 0 for the next reading.
                progressThread = null;
                progress = 0;
                progressBar.setProgress(0);
                break;
            // Reached after a measurement is saved: the body web view is hidden, the progress text
            // turns green with the complete message, and the next-survey button, the only submit
            // path, is shown.
            case COMPLETE:
                openBluetoothLayout.setVisibility(GONE);
                bluetoothLayout.setVisibility(GONE);
                connectionFailedLayout.setVisibility(GONE);
                readingLayout.setVisibility(VISIBLE);
                webView.setVisibility(GONE);
                progressText.setTextColor(getResources().getColor(R.color.green));
                Sydalio.setText(progressText, Sydalio.getString(getResources(), R.string.label_gpskin_scan_complete));
                progressText.setVisibility(VISIBLE);
                nextSurveyButton.setVisibility(VISIBLE);
                break;
            case DEFAULT:
                openBluetoothLayout.setVisibility(GONE);
                bluetoothLayout.setVisibility(GONE);
                connectionFailedLayout.setVisibility(GONE);
                readingLayout.setVisibility(VISIBLE);
                break;
        }


    }

    enum BluetoothLayoutType {
        SEARCH, CONNECTED, DISCONNECTED, FAILED, READING, COMPLETE, DEFAULT
    }

    /**
     * Method for building attribute to save
     *
     * @param measurement The measurements to save
     * @return Built up values into {@code List<AttributesBean>}
     */
    private List<GpskinSurveyResult.GpskinBean.ResultBean.AttributesBean> buildAttributes(SkinMeasurement measurement) {
        // Always four entries in fixed order: SCH and TEWL in Count, Temperature in Celsius and
        // Humidity in Percentage, each value taken from the matching getter.
        List<GpskinSurveyResult.GpskinBean.ResultBean.AttributesBean> beans = new ArrayList<>();
        beans.add(new GpskinSurveyResult.GpskinBean.ResultBean.AttributesBean(measurement.getSch(), "SCH", "Count"));
        beans.add(new GpskinSurveyResult.GpskinBean.ResultBean.AttributesBean(measurement.getTewl(), "TEWL", "Count"));
        beans.add(new GpskinSurveyResult.GpskinBean.ResultBean.AttributesBean(measurement.getTemperature(), "Temperature", "Celsius"));
        beans.add(new GpskinSurveyResult.GpskinBean.ResultBean.AttributesBean(measurement.getHumidity(), "Humidity", "Percentage"));

        return beans;

    }

    /**
     * Loads an HTML fragment into the given web view with JavaScript enabled, prefixed by the
     * asset stylesheet html/editor.css wrapped in a style tag; the custom chrome client is
     * attached only when the context is an Activity.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadHtml(String text, LocalWebView webView) {
        if (getContext() instanceof Activity) {
            webView.setCustomChromeClient((Activity) getContext());
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        String htmlString = ResUtils.readFile(getContext(), "html/editor.css");
        // When the text holds any image tag, every image tag opening gains a width of 400; text
        // without images is only prefixed with the style.
        htmlString = text.contains("<img") ? "<style>" + htmlString + "</style>" + text.replace("<img", "<img width=\"400\"") :
                "<style>" + htmlString + "</style>" + text;

        // The base URL is a file in the android_asset html folder, so relative references in the
        // HTML resolve against that asset folder.
        webView.loadDataWithBaseURL("file:///android_asset/html/quillEditorCustomScript.js",
                htmlString, "text/html", "utf-8", "");
    }

    /**
     * Must run before any other method here: it inflates the layout, finds the views, registers
     * for events and picks the starting state. The step must be a GpskinStep or the cast throws.
     */
    @Override
    public void initialize(Step step, StepResult result) {
        GpskinStep gpskinStep = (GpskinStep) step;
        this.step = gpskinStep;

        // Reuse result or create a new result
        stepResult = result == null ? new StepResult<>(step) : result;

        // Inflate layout
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // attachToRoot is true, so the inflated views become children of this layout and the
        // findViewById calls below find them.
        inflater.inflate(R.layout.layout_gpskin_survey, this, true);

        // Message flag and text are copied only when messaging is enabled; otherwise addMessage
        // stays null and no popup appears.
        if (gpskinStep.isMessageEnabled()) {
            messageEnabled = gpskinStep.isMessageEnabled();
            addMessage = step.getAddMessage();
        }

        // The context must be a ViewTaskActivity, or this cast throws. Event registration here is
        // undone when the step is left.
        taskActivity = (ViewTaskActivity) getContext();
        taskActivity.registerEvent(this);
        taskActivity.setLocale(new Locale("en"), getContext());

        bluetoothLayout = (RelativeLayout) findViewById(R.id.rl_gpskin_bluetooth);
        readingLayout = (RelativeLayout) findViewById(R.id.rl_gpskin_reading);
        connectionFailedLayout = (RelativeLayout) findViewById(R.id.rl_gpskin_connection_failed);
        openBluetoothLayout = (RelativeLayout) findViewById(R.id.rl_open_bluetooth);
        openBluetoothLayout.setVisibility(GONE);
        bluetoothLayout.setVisibility(GONE);
        connectionFailedLayout.setVisibility(GONE);
        nextSurveyButton = (Button) findViewById(R.id.next_btn_survey);
        nextButton = (Button) findViewById(R.id.next_btn);
        nextButton.setOnClickListener(this);
        nextSurveyButton.setOnClickListener(this);
        titleWebView = (LocalWebView) findViewById(R.id.assessment_title_wv);

        webView = (LocalWebView) findViewById(R.id.webview);
        progressText = (TextView) findViewById(R.id.tv_progress);

        assessmentImage = findViewById(R.id.assessmentIv);

        // An image is set only when the step names one and the asset yields a drawable; otherwise
        // the image view keeps what the layout gives it.
        String image = this.step.getImage();
        if (this.step.getImage() != null) {
            Drawable imageDrawable = ResUtils.getDrawableFromAssets(getContext(), image);
            if (imageDrawable != null) {
                assessmentImage.setImageDrawable(imageDrawable);
            }
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // 0.6 draws the bar at 60 percent of its height; it stays invisible until a START event
        // calls startProgressAnimation.
        progressBar.setScaleY(0.6F);
        progressBar.setVisibility(INVISIBLE);
        searchingText = (TextView) findViewById(R.id.searching_tv);
        checkboxImage = (ImageView) findViewById(R.id.checkbox_iv);
        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.avi);
        loadingIndicator.setIndicator("BallSpinFadeLoaderIndicator");
        skipNextText = findViewById(R.id.skip_next);
        skipNextText.setOnClickListener(this);

        if(this.step.optional) {
            skipNextText.setVisibility(VISIBLE);
        }
        else {
            skipNextText.setVisibility(GONE);
        }

        titleWebView.setVisibility(VISIBLE);
        String formattedTitle = this.step.formattedTitle;
        loadHtml(formattedTitle, titleWebView);

        webView.setVisibility(VISIBLE);
        loadHtml(step.getFormattedBody(), webView);

        if (messageEnabled && !popupShown) {
            ViewUtils.showPopUpDialog(getContext(), addMessage).show();
            popupShown = true;
        }

        // Without a connection the view searches, which starts the 30 s timeout, then calls
        // initGpSkin and setupDevice; setupDevice repeats SEARCH and may start a scan. With a
        // connection the view goes straight to READING and starts a measurement.
        if (!taskActivity.isDeviceConnected) {
            setLayoutState(BluetoothLayoutType.SEARCH);
            taskActivity.initGpSkin();
            setupDevice();
        } else {
            setLayoutState(BluetoothLayoutType.READING);
            taskActivity.deviceManager.startMeasurement();
        }

        // Touches are discarded while another visible window covers this view.
        setFilterTouchesWhenObscured(true);
    }

    @Override
    public View getLayout() {
        return this;
    }

    /**
     * Leaving backward stops the ticker and every shared-handler post, frees both web views, then
     * saves with ACTION_PREV and no result before returning false; callbacks must be set or the
     * save call throws.
     */
    @Override
    public boolean isBackEventConsumed() {
        taskActivity.unRegisterEvent(this);
        progressThread = null;
        handler.removeCallbacksAndMessages(null);
        releaseWebViews();
        this.callbacks.onSaveStep(StepCallbacks.ACTION_PREV, this.step, null);
        return false;
    }

    /**
     * Blanks and stops each web view, clears its cache including disk files, detaches its chrome
     * client and drops the field; only webView is looked up again later, so titleWebView stays
     * null afterwards.
     */
    private void releaseWebViews() {
        titleWebView.removeAllViews();
        titleWebView.loadUrl("about:blank");
        titleWebView.stopLoading();
        titleWebView.clearCache(true);
        titleWebView.setWebChromeClient(null);
        titleWebView = null;
        webView.removeAllViews();
        webView.loadUrl("about:blank");
        webView.stopLoading();
        webView.clearCache(true);
        webView.setWebChromeClient(null);
        webView = null;
    }

    /**
     * Called on the START event after READING has reset the bar; shows the bar and progress text
     * and restarts the counter before launching the ticker.
     */
    public void startProgressAnimation() {
        progressBar.setVisibility(VISIBLE);
        progressText.setVisibility(VISIBLE);
        Sydalio.setText(progressText, Sydalio.getString(getResources(), R.string.label_gpskin_reading_in_progress));
        progress = 0;
        // A background thread advances progress from 0 to 100, one step every 100 ms, so the bar
        // fills in about 10 s. Each tick posts its own value to the main looper. The thread stops
        // once it is no longer the current progress thread.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                int value = 0;
                // The bound is inclusive, so a full run posts 101 values, 0 through 100.
                while (value <= 100 && progressThread == Thread.currentThread()) {
                    final int current = value;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progress = current;
                            progressBar.setProgress(current);
                        }
                    });
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    value++;
                }
            }
        });
        // Stored before start so the thread passes its first identity check; storing a newer
        // thread here later makes this one exit.
        progressThread = thread;
        thread.start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.next_btn && id != R.id.next_btn_survey) {
            if (id == R.id.skip_next) {
                taskActivity.unRegisterEvent(this);
                progressThread = null;
                handler.removeCallbacksAndMessages(null);
                this.callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, this.step, null);
            }
        } else if (id == R.id.next_btn) {
            setLayoutState(BluetoothLayoutType.SEARCH);
            setupDevice();
        } else {
            // The next-survey button is made visible only in COMPLETE, after saveResult has filled
            // surveyResult; Gson turns that object into the JSON string kept as the step result.
            String json = new Gson().toJson(surveyResult);
            stepResult.setResult(json);
            callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, this.step, stepResult);
            taskActivity.unRegisterEvent(this);
        }
    }

    /**
     * Work is reposted to the main looper because it changes views; each event gets a new Handler,
     * so clearing the shared handler does not cancel these runnables.
     */
    @Subscribe
    public void onEvent(final ViewTaskActivity.GpSkinCallbacks callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                switch (callback) {

                    case READY:
                        AppLogger.debug("READY", "READY");
                        break;
                    case CONNECTED:
                        AppLogger.debug("CONNECTED", "CONNECTED");
                        setLayoutState(BluetoothLayoutType.CONNECTED);
                        break;
                    case DISCONNECTED:
                        setLayoutState(BluetoothLayoutType.DISCONNECTED);
                        AppLogger.debug("DISCONNECTED", "DISCONNECTED");
                        break;
                    case START:
                        // READING resets the bar and shows the body; the body is then hidden so
                        // only the progress area shows while the ticker runs.
                        setLayoutState(BluetoothLayoutType.READING);
                        webView.setVisibility(GONE);
                        startProgressAnimation();
                        AppLogger.debug("START", "START");
                        break;
                    case DONE:
                        AppLogger.debug("DONE", "DONE");
                        // bluetoothAdapter stays null unless setupDevice has run while no device
                        // was connected, so in that case this does nothing.
                        if (bluetoothAdapter != null)
                            bluetoothAdapter.disable();
                        break;
                    case INVALID_MEASUREMENT:
                        // The first invalid measurement builds the dialog and finishes the
                        // measurement; later ones reshow the stored builder without calling
                        // finishMeasurement. A failure in the first path is logged and the flag is
                        // still set.
                        if (!invalidMeasurementShown) {
                            if (invalidMeasurementDialog == null) {
                                try {
                                    showInvalidMeasurementDialog();
                                    taskActivity.deviceManager.finishMeasurement();
                                } catch (Exception ex) {
                                    AppLogger.errorFormat(LogTags.DEVICE_MANAGER, "Exception on device manager finish measure", ex.getMessage());
                                    ex.printStackTrace();
                                }
                            } else
                                invalidMeasurementDialog.create().show();
                            invalidMeasurementShown = true;
                        }
                        break;
                    case FAILED:
                        setLayoutState(BluetoothLayoutType.FAILED);
                        AppLogger.debug("DISCONNECTED", "DISCONNECTED");
                        break;
                }
            }
        });
    }

    /**
     * Must be called before any click or back event, since those paths call onSaveStep on these
     * callbacks.
     */
    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Method for setup bluetooth device
     */
    public void setupDevice() {

        // A connected device goes to CONNECTED, which switches to READING after 3 s. Otherwise the
        // view searches, and a scan starts only when all of these are present: the Bluetooth
        // service, its adapter, an enabled adapter and the activity's isInitialize flag. If any is
        // missing nothing more happens, and the timeout later shows FAILED.
        if(taskActivity.isDeviceConnected) {
            setLayoutState(BluetoothLayoutType.CONNECTED);
        } else {

            setLayoutState(BluetoothLayoutType.SEARCH);
            bluetoothManager = (BluetoothManager) taskActivity.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {
                bluetoothAdapter = bluetoothManager.getAdapter();
                if (bluetoothAdapter != null) {
                    if (bluetoothAdapter.isEnabled()) {
                        if (taskActivity.isInitialize) {
                            taskActivity.scanDevice();
                        }
                    }
                } else {
                    AppLogger.debug(className, "Bluetooth Adapter is not initiated.");
                }
            } else {
                AppLogger.debug(className, "Bluetooth Manager is not initiated.");
            }
        }
    }


    @Subscribe
    public void onEvent(final GpSkinMeasurement measurement) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * The measurement is handled on the shared handler, so a CONNECTED transition or leaving the
     * step before it runs drops it. Saving comes before COMPLETE so surveyResult is set before the
     * next-survey button appears.
     */
    @Subscribe
    public void onEvent(SkinMeasurement o) {
        final SkinMeasurement observedValues = o;
        handler.post(new Runnable() {
            @Override
            public void run() {
                saveResult(observedValues);
                setLayoutState(BluetoothLayoutType.COMPLETE);
                // indicate to device manager receiver the process is complete
                taskActivity.deviceManager.finishMeasurement();
            }
        });
    }

    /**
     * Method for building the survey result
     *
     * @param measurement The measurement to save
     */
    private void saveResult(SkinMeasurement measurement) {
        // Each call replaces any earlier result; the bean wraps the four attributes, the constant
        // 1 and the step result's display question text.
        surveyResult = new GpskinSurveyResult();
        GpskinSurveyResult.GpskinBean.ResultBean resultBean = new GpskinSurveyResult.GpskinBean.ResultBean(buildAttributes(measurement));
        surveyResult.gpskin = new GpskinSurveyResult.GpskinBean(resultBean, 1,
                stepResult.getDisplayQuestionText());
    }


    /**
     * The dialog is not cancelable, so only OK closes it; OK returns to READING, restarts the
     * measurement and clears invalidMeasurementShown so a later invalid reading can show the
     * dialog again.
     */
    private void showInvalidMeasurementDialog() {
        invalidMeasurementDialog = Sydalio.setPositiveButton(Sydalio.setTitle(new AlertDialog.Builder(getContext()),
                Sydalio.getString(getResources(), R.string.label_gpskin_invalid_measurement)),
                Sydalio.getString(getResources(), R.string.label_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setLayoutState(BluetoothLayoutType.READING);
                        taskActivity.deviceManager.startMeasurement();
                        invalidMeasurementShown = false;
                    }
                }).setCancelable(false);

        invalidMeasurementDialog.create().show();
    }
}
