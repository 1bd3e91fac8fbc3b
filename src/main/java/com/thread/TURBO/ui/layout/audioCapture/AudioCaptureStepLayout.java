/*
 * Runs one audio-question step inside a ViewTaskActivity. The user records one or more microphone
 * clips, or types a text answer instead, and the result goes back through StepCallbacks.
 * initialize either skips the step or inflates the layout and settles the microphone-permission
 * flow, which ends in populateViews. onClick then works as a small state machine keyed on the
 * record button's current label (Record, Stop, Next). Recording ties together a MediaRecorder, a
 * CountDownTimer that enforces the time limit and a background meter thread that lights level
 * dots. Empty answers are checked against the step's NOT_BLANK data checks before the step is
 * saved.
 */
package com.thread.TURBO.ui.layout.audioCapture;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import applogger.AppLogger;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.R;
import com.thread.TURBO.model.AudioModel;
import com.thread.TURBO.ui.LanguageConfirmationActivity;
import com.thread.TURBO.ui.layout.videoCapture.AudioStateListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.talberia.backbone.model.DataEditChecks;
import org.talberia.backbone.result.Datacheck;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.PinCodeActivity;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.utils.StepHelper;
import org.talberia.backbone.utils.TextUtils;
import org.talberia.backbone.utils.ViewUtils;

import org.greenrobot.eventbus.Subscribe;

import app.session.PreferenceCache;

/**
 * Implements StepLayout for the task flow, OnClickListener for its own buttons, and
 * AudioStateListener so the clip list adapter can report playback.
 */
public class AudioCaptureStepLayout extends LinearLayout implements StepLayout, View.OnClickListener, AudioStateListener {
    StepCallbacks callbacks;
    int minutes;
    int hours;
    /**
     * Default cap of 300000 ms (5 minutes). It is kept only when the step has no max time limit,
     * because populateViews overwrites it otherwise.
     */
    long maxDurationMillis = 5 * 60 * (long) 1000;
    AudioCaptureStep step;
    ArrayList<AudioModel> audioModels = new ArrayList<>();
    /**
     * Starts at -1 because each timer tick increments it before formatting, so the first tick
     * shows 00:00. finishRecordingStep restores -1 for the next clip.
     */
    int seconds = -1;
    ImageView micImage;
    ImageView dot1;
    ImageView dot2;
    ImageView dot3;
    ImageView dot4;
    ImageView dot5;
    ImageView dot6;
    Button recordButton;
    Button recordComButton;
    TextView recordAgainText;
    TextView textResponseButton;
    TextView timerText;
    /**
     * Set true only once the recorder has started. updateLevelIcons reads it to gray every dot
     * after recording ends.
     */
    boolean isRecording = false;
    AudioListAdapter adapter;
    RecyclerView recyclerView;
    TextView titleText;
    TextView subtitleText;
    TextView titleTextCom;
    TextView subtitleTextCom;
    TextView backText;
    TextView skipText;
    TextView skipTextCom;
    String filePath = null;
    ViewTaskActivity activity;
    String addMessage;
    LinearLayout audioLayout;
    public List<Datacheck> dataChecks = new ArrayList<>();
    boolean hasDataChecks = false;
    List<DataEditChecks> dataEditChecks = null;
    /**
     * Filled by applyEditChecks. An empty-answer submit with data checks enabled is blocked by
     * hardCheckEmpty, or only warned about by softCheckEmpty.
     */
    private boolean softCheckEmpty = false;
    private boolean hardCheckEmpty = false;
    private List<DataEditChecks> softChecks = new ArrayList<>();
    private List<DataEditChecks> hardChecks = new ArrayList<>();
    EditText responseEdit;
    ConstraintLayout completionLayout;
    ConstraintLayout mainLayout;
    /**
     * Set through onPlaybackStateChanged while a clip is playing in the list. It stops "Record
     * Another" from starting a new recording during playback.
     */
    boolean isPreviewing = false;
    StepResult<Object> result;
    MediaRecorder mediaRecorder;
    CountDownTimer timer;
    /**
     * Created on the thread that builds the view, normally the UI thread. The meter thread posts
     * its updates here so the dots are only touched on that thread.
     */
    final Handler handler = new Handler();
    /**
     * Also acts as the meter loop's run flag: the loop keeps going while this field is non-null,
     * and stopMeterThread clears it.
     */
    Thread meterThread;
    boolean messageEnabled = false;
    /**
     * Makes sure the step's extra message pops up only on the first press of the record button.
     */
    boolean messageShown = false;
    int maxMinutes = 0;
    int maxSeconds = 0;
    /**
     * Static, so the smoothed level is shared by every instance and carries over from one
     * recording to the next.
     */
    private static double smoothedAmplitude = 0;
    public Dialog popUpDialog;

    public AudioCaptureStepLayout(Context context) {
        super(context);
        // The layout must be hosted by a ViewTaskActivity; any other Context makes this cast throw
        // ClassCastException. Each constructor relies on the same rule.
        this.activity = (ViewTaskActivity) context;
    }

    public AudioCaptureStepLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.activity = (ViewTaskActivity) context;
    }

    public AudioCaptureStepLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.activity = (ViewTaskActivity) context;
    }

    @Override
    public void onPlaybackStateChanged(int page, boolean allowBack) {

        // The adapter reports playback here; only the boolean is kept, and the page argument is
        // ignored.
        this.isPreviewing = allowBack;

    }

    /**
     * MediaRecorder.getMaxAmplitude gives the peak since the previous call. Returns 0 when no
     * recorder exists, which lets the meter decay once recording stops.
     */
    public double getAmplitude() {
        if (mediaRecorder != null) {
            return (mediaRecorder.getMaxAmplitude());
        } else
            return 0;

    }

    public double getAmplitudeEMA() {
        // Exponential moving average that weights the new reading by 0.6. Example: previous 5000
        // and new peak 10000 give 6000 + 2000 = 8000.
        smoothedAmplitude = 0.6 * getAmplitude() + 0.4 * smoothedAmplitude;
        return smoothedAmplitude;
    }

    @Override
    public View getLayout() {

        return this;
    }

    public Step getStep() {

        return step;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = (AudioCaptureStep) step;
        // Without a saved result a fresh empty StepResult is used, so later code can read result
        // without null checks.
        this.result = result != null ? result : new StepResult<Object>(step);

        // The extra message is captured only when the step enables it; otherwise addMessage stays
        // null and the popup gets an empty string.
        if (((AudioCaptureStep) step).isMessageEnabled()) {
            messageEnabled = ((AudioCaptureStep) step).isMessageEnabled();
            addMessage = step.getAddMessage();
        }
        // Skip mode builds no UI. After 100 ms it clears the skip flag and moves to the next step
        // with a null result.
        if (activity.isSkip) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.isSkip = false;
                    callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, null);
                }
            }, 100);
        } else {
            // Inflates with attachToRoot true, so the layout's views become children of this
            // LinearLayout and findViewById works on this.
            LayoutInflater.from(getContext()).inflate(R.layout.layout_audio_capture, this, true);
            audioLayout = findViewById(R.id.ll_audio);
            completionLayout = findViewById(R.id.rlCompletion);
            mainLayout = findViewById(R.id.rlMain);
            // The UI is filled right away in full audio mode. The permission branches below may
            // fill it again or switch it to text-only mode.
            populateViews(true);
            // isAudioPerGrant defaults to true and is written by onEvent after each permission
            // answer. Both branches register this view for activity events so "granted" and
            // "notgranted" reach onEvent.
            if (PreferenceCache.getPreferences(true).getBoolean("isAudioPerGrant", true)) {
                activity.unRegisterAllEvents();
                activity.registerEvent(this);
                if (activity.checkPermissionAudio(false)) {
                    if (!activity.isPinRequested) {
                        populateViews(true);
                    }
                } else {
                    // Permission has not been refused before, so it is requested now. The answer
                    // arrives later through onEvent, which rebuilds the views.
                    activity.checkPermissionAudio(true);
                }
            } else {
                activity.unRegisterAllEvents();
                activity.registerEvent(this);
                if (activity.checkPermissionAudio(false)) {
                    if (!activity.isPinRequested) {
                        populateViews(true);
                    }
                } else {
                    // The permission was refused before and is still missing, so the step opens in
                    // text-only mode without asking again.
                    populateViews(false);
                }
            }
        }
    }

    @Override
    public boolean isBackEventConsumed() {

        // Stops listening and ends any active recording without adding it as a clip, then saves
        // the current result while moving back. Returning false leaves normal back handling to the
        // caller.
        activity.unRegisterEvent(this);
        stopRecording();
        activity.isFromBack = true;
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, result);

        return false;
    }


    /**
     * Binds every view, copies the step's texts and limits, restores earlier answers and applies
     * data checks. allowBack false means no microphone: the text-answer panel is shown and cannot
     * be left.
     */
    public void populateViews(boolean allowBack) {
        audioLayout.setVisibility(VISIBLE);

        titleText = findViewById(R.id.tvTitle);
        titleTextCom = findViewById(R.id.tvTitleCom);
        subtitleText = findViewById(R.id.tvSubTitle);
        subtitleTextCom = findViewById(R.id.tvSubTitleCom);
        timerText = findViewById(R.id.tvTimer);
        backText = findViewById(R.id.tvBack);
        backText.setOnClickListener(this);
        responseEdit = findViewById(R.id.etResponse);
        recordComButton = findViewById(R.id.btnRecordCom);
        skipText = findViewById(R.id.tv_skip_question);
        textResponseButton = findViewById(R.id.tvTextResp);
        skipTextCom = findViewById(R.id.tv_skip_questionCom);
        recordComButton.setOnClickListener(this);
        skipText.setOnClickListener(this);
        textResponseButton.setOnClickListener(this);
        skipTextCom.setOnClickListener(this);
        // The title is stripped to plain text from its HTML; the link movement method below still
        // lets URL text in it be tapped.
        if (step.formattedTitle != null)
            Sydalio.setText(titleText, Html.fromHtml(step.formattedTitle).toString().trim());
        titleText.setMovementMethod(LinkMovementMethod.getInstance());
        subtitleText.setMovementMethod(LinkMovementMethod.getInstance());
        if (step.hasMaxTimeLimit) {
            maxMinutes = step.maxMin;
            maxSeconds = step.maxSec;
            // Example: maxMin 2 and maxSec 30 give (120 + 30) * 1000 = 150000 ms.
            maxDurationMillis = ((maxMinutes * 60L) + (long)maxSeconds) * 1000L;
        } else {
            // These only feed the time-limit message; maxDurationMillis keeps its 5-minute default
            // here.
            maxMinutes = 5;
            maxSeconds = 0;
        }
        if (step.formattedTitle != null) {
            Sydalio.setText(titleText, step.formattedTitle.length() > 0 ? Html.fromHtml(step.formattedTitle).toString().trim() : "");
            if (!TextUtils.isEmpty(step.formattedTitle) && StepHelper.isTextContainsUrl(step.formattedTitle))
                titleText.setLinkTextColor(Color.BLUE);
            Sydalio.setText(titleTextCom, step.formattedTitle.length() > 0 ? Html.fromHtml(step.formattedTitle).toString().trim() : "");
        }
        if (step.formattedBody != null) {
            Sydalio.setText(subtitleText, step.formattedBody.length() > 0 ? Html.fromHtml(step.formattedBody).toString().trim() : "");
            if (!TextUtils.isEmpty(step.formattedBody) && StepHelper.isTextContainsUrl(step.formattedBody))
                subtitleText.setLinkTextColor(Color.BLUE);
            Sydalio.setText(subtitleTextCom, step.formattedBody.length() > 0 ? Html.fromHtml(step.formattedBody).toString().trim() : "");
        }
        recordButton = findViewById(R.id.btnRecord);
        recordButton.setOnClickListener(this);
        if (LanguageConfirmationActivity.isLanguageConfirmed())
            Sydalio.setText(recordButton, Sydalio.getString("str_record", Sydalio.getString(getResources(), R.string.record)));
        dot1 = findViewById(R.id.image1);
        dot2 = findViewById(R.id.image2);
        dot3 = findViewById(R.id.image3);
        dot4 = findViewById(R.id.image4);
        dot5 = findViewById(R.id.image5);
        dot6 = findViewById(R.id.image6);
        recordAgainText = findViewById(R.id.tvRecordAgain);
        recordAgainText.setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclerRecording);
        micImage = findViewById(R.id.ivMic);
        micImage.setOnClickListener(this);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL,
                false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter shares audioModels by reference, so later list changes only need
        // notifyDataSetChanged.
        adapter = new AudioListAdapter(getContext(), audioModels, this);
        recyclerView.setAdapter(adapter);
        // This replaces the earlier setOnClickListener(this) for the same view, so presses of this
        // text never reach onClick.
        recordAgainText.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View view) {
                                                   String text = recordAgainText.getText().toString();
                                                   String recordAnother = Sydalio.getString(getResources(), R.string.record_another);
                                                   // The label is the state: if it reads "Record
                                                   // Another" in the active language, a new clip
                                                   // starts; any other label (Stop) ends the current
                                                   // recording.
                                                   if (text.equalsIgnoreCase((LanguageConfirmationActivity.isLanguageConfirmed() ? Sydalio.getString("record_another", Sydalio.getString(getResources(), R.string.record_another)) : recordAnother))) {
                                                       // user wants to record another clip
                                                       if (isPreviewing) {
                                                           // A clip is playing in the list, so recording is
                                                           // refused until playback stops.
                                                           Toast.makeText(activity, "Please Stop Audio Preview", Toast.LENGTH_SHORT).show();
                                                       } else {
                                                           Sydalio.setText(recordAgainText, "Stop");
                                                           if (LanguageConfirmationActivity.isLanguageConfirmed())
                                                               Sydalio.setText(recordAgainText, Sydalio.getString("stop", Sydalio.getString(getResources(), R.string.stop)));
                                                           startRecording();
                                                       }
                                                   } else {
                                                       // user is done recording
                                                       finishRecordingStep();
                                                   }
                                               }
                                           }
        );
        // Restores an earlier answer when the user comes back to this step. A text answer reopens
        // the text panel with its text; audio entries refill the clip list.
        if (result.getResults().size() > 0) {
            if (result.getResult() != null) {
                audioModels.clear();
                // The saved result is assumed to hold a list of AudioModel; the double cast only
                // quiets generic type checks.
                for (AudioModel audioModel : (ArrayList<AudioModel>) (ArrayList) result.getResult()) {
                    if (audioModel.isTextEnable()) {
                        mainLayout.setVisibility(GONE);
                        completionLayout.setVisibility(VISIBLE);
                        responseEdit.setFocusable(true);
                        Sydalio.setText(responseEdit, "" + audioModel.getText());

                    } else {
                        audioModels.add(audioModel);
                    }
                }
                // With restored clips the record button reads Next, so pressing it saves instead
                // of recording.
                if (audioModels.size() > 0) {
                    recyclerView.setVisibility(VISIBLE);
                    recordAgainText.setVisibility(VISIBLE);
                    Sydalio.setText(recordAgainText, "Record Another");
                    Sydalio.setText(recordButton, "Next");
                    if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                        Sydalio.setText(recordAgainText, Sydalio.getString("record_another", Sydalio.getString(getResources(), R.string.record_another)));
                        Sydalio.setText(recordButton, Sydalio.getString("next", Sydalio.getString(getResources(), R.string.next)));
                    }
                    adapter = new AudioListAdapter(getContext(), audioModels, this);
                    recyclerView.setAdapter(adapter);

                }
            }
        }
        // The "answer by text" button appears only when the step allows skipping audio.
        if (step.isaudioSkippable) {
            textResponseButton.setVisibility(VISIBLE);
        } else {
            textResponseButton.setVisibility(GONE);
        }
        // Optional steps show both skip links; otherwise the main one stays INVISIBLE (keeps its
        // space) and the text-panel one is GONE.
        if (step.isOptional()) {
            skipText.setVisibility(VISIBLE);
            skipTextCom.setVisibility(VISIBLE);
        } else {
            skipText.setVisibility(INVISIBLE);
            skipTextCom.setVisibility(GONE);
        }
        // Without microphone access the step is marked audio-skippable, back is hidden and only
        // the text panel is shown.
        if (!allowBack) {
            step.isaudioSkippable = true;
            backText.setVisibility(GONE);
            completionLayout.setVisibility(VISIBLE);
            mainLayout.setVisibility(GONE);
        }
        // A static flag from PinCodeActivity turns every answer control read-only; the record
        // button itself stays active.
        if (PinCodeActivity.isDisableQuestion) {
            recordAgainText.setClickable(false);
            backText.setClickable(false);
            skipText.setClickable(false);
            skipTextCom.setClickable(false);
            textResponseButton.setClickable(false);
            textResponseButton.setClickable(false);
            responseEdit.setEnabled(false);
            recordAgainText.setEnabled(false);
            backText.setEnabled(false);
            skipText.setEnabled(false);
            skipTextCom.setEnabled(false);
            textResponseButton.setEnabled(false);
        }


        // Data checks run last, after the step fields are set, so the empty-answer flags match
        // this step.
        hasDataChecks = step.dataconfigurecheck;
        dataEditChecks = step.dataEditChecks;
        applyEditChecks(dataEditChecks);
    }

    public String formatTimer() {
        // Rolls 60 seconds into a minute. Example: minutes 1 and seconds 60 become "02:00". The
        // tick adds one second at a time, so seconds never skips past 60.
        if (seconds == 60) {
            minutes += 1;
            seconds = 0;

        }
        return (String.format("%02d:%02d", minutes, seconds));
    }

    @Override
    public void onClick(final View view) {
        // Button ids are compared as constants, so this switch needs R.id values that are final,
        // as in an app module.
        switch (view.getId()) {
            case R.id.btnRecord:
                Context context = getContext();

                String sAlertMessage = addMessage != null ? addMessage : "";

                // A fresh popup is built on every press, but it is shown only on the first press
                // with messaging enabled. While it shows, the press does nothing else.
                popUpDialog = ViewUtils.showPopUpDialog(context, sAlertMessage);
                if (messageEnabled && !messageShown) {
                    popUpDialog.show();
                    messageShown = true;
                }
                // The record button's label decides the action. It is compared, ignoring case,
                // with the localized Record and Next strings; any other label is taken as Stop.
                String buttonState = recordButton.getText().toString();
                String recordState = String.valueOf(Sydalio.getString(getResources(), R.string.record));
                String nextState = String.valueOf(Sydalio.getString(getResources(), R.string.next));
                if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                    recordState = Sydalio.getString("str_record", Sydalio.getString(getResources(), R.string.record));
                    nextState = Sydalio.getString("next", Sydalio.getString(getResources(), R.string.next));
                }
                if (!popUpDialog.isShowing()) {
                    if (buttonState.equalsIgnoreCase(recordState)) {
                        // user wants to start recording
                        Sydalio.setText(recordButton, R.string.stop);
                        if (LanguageConfirmationActivity.isLanguageConfirmed())
                            Sydalio.setText(recordButton, Sydalio.getString("stop", Sydalio.getString(getResources(), R.string.stop)));
                        startRecording();

                    } else if (buttonState.equalsIgnoreCase(nextState)) {
                        // user is done with this step
                        if (mediaRecorder != null) {
                            // A recording still running is closed first so it lands in the list
                            // before saving.
                            finishRecordingStep();
                        }
                        // Any clip lets the step save; with no clips the data checks decide. A
                        // hard check stops here, a soft check shows a dialog whose Continue saves
                        // the current result.
                        if (audioModels.size() > 0) {
                            saveRecordings();
                        } else {
                            if (hasDataChecks) {
                                if (hardCheckEmpty) {
                                    showHardCheckDialog(activity);
                                    return;
                                }
                                if (softCheckEmpty) {
                                    showSoftCheckDialog(activity);
                                }
                            } else {
                                // With no data checks configured, an empty audio answer only gets
                                // a toast and the step stays.
                                Toast.makeText(activity, Sydalio.getString(activity, R.string.str_please_record), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {

                        // The label reads Stop, so the active recording is closed and added to the
                        // list.
                        finishRecordingStep();
                    }
                } else {
                    AppLogger.error("dialog", "showing audio");
                }

                break;
            case R.id.btnRecordCom:
                // An empty text answer goes through the same hard/soft checks as an empty audio
                // answer. Without checks the field is flagged with an error and focused.
                if (responseEdit.getText().toString().isEmpty()) {

                    if (hasDataChecks) {
                        if (hardCheckEmpty) {
                            showHardCheckDialog(activity);
                            return;
                        }
                        if (softCheckEmpty) {
                            showSoftCheckDialog(activity);
                        }
                    } else {
                        responseEdit.setFocusable(true);
                        responseEdit.setError("Please Enter");
                        responseEdit.setFocusableInTouchMode(true);
                        responseEdit.requestFocus();
                    }

                } else {
                    saveTextResponse();
                }

                break;


            // Goes back from the text panel to the recording panel. Back is hidden when there is
            // no microphone, so this cannot leave text-only mode.
            case R.id.tvBack:
                mainLayout.setVisibility(VISIBLE);
                completionLayout.setVisibility(GONE);

                break;

            // Shows the text-answer panel; clips already recorded stay in audioModels until a save
            // replaces them.
            case R.id.tvTextResp:

                mainLayout.setVisibility(GONE);
                completionLayout.setVisibility(VISIBLE);
                responseEdit.setFocusable(true);
                break;

            case R.id.tv_skip_question:
            case R.id.tv_skip_questionCom:
                // Skipping saves an empty list as the answer and drops any recording in progress
                // without keeping it.
                audioModels.clear();
                StepResult stepResult = new StepResult(step);
                stepResult.setResult(audioModels);
                stopRecording();
                callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult);

                break;

        }
    }

    /**
     * Used by the soft-check dialog's Continue. It saves the shared result field, which by then
     * carries the soft data check.
     */
    private void saveAndContinue(DialogInterface dialogInterface, int i) {
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
    }

    /**
     * Only NOT_BLANK checks are read. For SOFT and HARD the empty flag follows the check's value,
     * so when several checks of one kind match, the last one sets the flag while all are kept in
     * the lists.
     */
    private void applyEditChecks(List<DataEditChecks> dataEditChecks) {
        if (dataEditChecks != null && dataEditChecks.size() > 0) {
            for (DataEditChecks check : dataEditChecks) {

                if (check.check.equalsIgnoreCase("SOFT") && !check.type.isEmpty() && check.type.equalsIgnoreCase("NOT_BLANK")) {
                    softCheckEmpty = check.value.isEmpty();
                    softChecks.add(check);
                }


                if (check.check.equalsIgnoreCase("HARD") && !check.type.isEmpty() && check.type.equalsIgnoreCase("NOT_BLANK")) {
                    hardCheckEmpty = check.value.isEmpty();
                    hardChecks.add(check);
                }
            }
        }
    }

    /**
     * Text entries are dropped so the saved result holds only audio clips, then the list is
     * wrapped in a new StepResult and the flow moves on.
     */
    private void saveRecordings() {
        for (AudioModel audioModel : audioModels) {
            if (audioModel.isTextEnable()) {
                audioModels.remove(audioModel);
            }
        }
        StepResult stepResult = new StepResult(step);
        stepResult.setResult(audioModels);
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult);
    }

    /**
     * A text answer replaces every clip: the list becomes one text-enabled model, and that model
     * is what populateViews looks for when restoring.
     */
    private void saveTextResponse() {

        audioModels.clear();
        AudioModel audioModel = new AudioModel();
        audioModel.setTextEnable(true);
        audioModel.setText(responseEdit.getText().toString());
        audioModels.add(audioModel);
        StepResult stepResult = new StepResult(step);
        stepResult.setResult(audioModels);
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult);
    }

    @Subscribe
    public void onEvent(String str) {


        // Events arrive as plain strings through EventBus @Subscribe while this view is registered
        // with the activity.
        if (str.equalsIgnoreCase("onDataReady")) {
            if (activity.isPinRequested) {
                activity.isPinRequested = false;
            }

        }

        // On pause a log line is written unless the task was discarded; the recording is not
        // stopped here.
        if (str.equalsIgnoreCase("onPause")) {

            if (!activity.isDiscarded) {
                AppLogger.error("TAG", "onEvent: on pause");
            }

        }
        // The permission answer is stored so the next visit to the step knows whether to ask
        // again, then the views are rebuilt in the matching mode.
        if (str.equalsIgnoreCase("granted")) {
            PreferenceCache.getPreferences(true).edit().putBoolean("isAudioPerGrant", true).apply();

            populateViews(true);
        } else if (str.equalsIgnoreCase("notgranted")) {
            AppLogger.error("TAG", "onEvent: not grandted");
            PreferenceCache.getPreferences(true).edit().putBoolean("isAudioPerGrant", false).apply();
            populateViews(false);
        }

    }

    public void startCountdownTimer() {
        // countdown timer has been added to maintain maximum limits of recordings made by the user while tasking the survey.
        // run the timer for the max Duration set in configure setting and then finish the recording.

        timer = new CountDownTimer(maxDurationMillis + 700, 1000) {

            // Ticks once a second over maxDurationMillis + 700 ms. With the 5-minute default the
            // timer spans 300700 ms.
            public void onTick(long millisUntilFinished) {
                // The seconds counter moves on each tick and formatTimer rolls it into minutes.
                seconds += 1;
                Sydalio.setText(timerText, String.valueOf(formatTimer()));
            }

            // At the limit the recording is closed and kept. The dialog then lets the user drop
            // that clip with Yes, or keep it with Cancel.
            public void onFinish() {

                finishRecordingStep();
                String topTitle = Sydalio.getString(activity, R.string.rsb_audio_time_limit, String.valueOf(maxMinutes), String.valueOf(maxSeconds));
                if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                    topTitle = Sydalio.getString(activity, R.string.rsb_audio_time_limit, String.valueOf(maxMinutes), String.valueOf(maxSeconds));
                    // The localized message is written with %ld, which is not a Java format
                    // conversion, so it is rewritten to %s before minutes and seconds are filled
                    // in.
                    topTitle = String.format(Sydalio.getString("max_recording_alert_message", topTitle
                    ).replaceAll("%ld", "%s"), maxMinutes, maxSeconds);
                }
                Sydalio.setNegativeButton(Sydalio.setPositiveButton(Sydalio.setMessage(new androidx.appcompat.app.AlertDialog.Builder(activity), topTitle), Sydalio.getString(activity, R.string.rsb_yes),
                        (dia, which) -> this.removeLastItem(dia, which)),
                        Sydalio.getString(activity, R.string.label_cancel),
                        (d, which) -> dismissDialog(d, which)
                ).create().show();
            }

            // Removes the newest entry, which is the clip just closed by onFinish, and refreshes
            // the list.
            private void removeLastItem(DialogInterface dialog, int which) {

                if (audioModels != null && audioModels.size() > 0) {
                    audioModels.remove(audioModels.size() - 1);
                    adapter.notifyDataSetChanged();
                }
            }

            private void dismissDialog(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        timer.start();
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {

        this.callbacks = callbacks;
    }

    // this method will alter the icon state depending upon how loud the user is recording
    public void updateMeter() {
        double amp = getAmplitudeEMA();
        // Dividing by 2000 maps the smoothed amplitude to a dot count. For example, 7000 gives
        // 3.5, which lights four dots. Anything above 10000 lights all six dots in
        // updateLevelIcons.
        updateLevelIcons(amp / 2000);
    }

    // this method will get called every tenth of a second to update the fragment (UI)
    private void startMeterThread() {
        // Only one meter thread runs at a time; a second start while one exists does nothing.
        if (meterThread == null) {
            meterThread = new Thread() {
                public void run() {
                    // stopMeterThread nulls the field and interrupts the sleep. The interrupt is
                    // swallowed, one more update may be posted, and then the loop ends.
                    while (meterThread != null) {
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException localInterruptedException) {
                        }
                        // Posts to the UI handler rather than touching views from this background
                        // thread.
                        handler.post(updateRunnable);
                    }
                }
            };
            meterThread.start();
        }
    }

    final Runnable updateRunnable = new Runnable() {
        public void run() {
            updateMeter();
        }
    };

    /**
     * start the recorder, the countdown timer and the level meter.
     */
    private void startRecording() {

        // A random UUID gives each clip its own file, so several recordings on one step never
        // overwrite each other.
        String fileName = UUID.randomUUID().toString();

        // Clips go to the app's external cache directory as .3gp files; filePath holds the current
        // clip until finishRecordingStep stores it.
        filePath = activity.getExternalCacheDir().getAbsolutePath() + "/" + fileName + ".3gp";
        mediaRecorder = new MediaRecorder();
        //record from the microphone and generate audio files with the user's speech
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // MediaRecorder needs this order: source, then output format, then file and encoder
        // settings, then prepare, then start.
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setOutputFile(filePath);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setAudioEncodingBitRate(32000);
        // Colors the mic and first dot at once so the UI shows recording before the first meter
        // update.
        micImage.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        dot1.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        // set max time duration for recording
        startCountdownTimer();

        timerText.setVisibility(VISIBLE);

        try {
            // prepare must come before start; a failure here is only printed.
            mediaRecorder.prepare();

        } catch (IOException e) {
            e.printStackTrace();
        }

        mediaRecorder.start();
        isRecording = true;
        // The meter starts after start(), so getMaxAmplitude reads a running recorder.
        startMeterThread();

    }

    /**
     * Grays the mic and every dot, the idle look used whenever the meter stops.
     */
    private void resetLevelIcons() {
        dot1.setColorFilter(ContextCompat.getColor(activity, R.color.gray_colors_dots), PorterDuff.Mode.SRC_IN);
        dot2.setColorFilter(ContextCompat.getColor(activity, R.color.gray_colors_dots), PorterDuff.Mode.SRC_IN);
        dot3.setColorFilter(ContextCompat.getColor(activity, R.color.gray_colors_dots), PorterDuff.Mode.SRC_IN);
        dot4.setColorFilter(ContextCompat.getColor(activity, R.color.gray_colors_dots), PorterDuff.Mode.SRC_IN);
        dot5.setColorFilter(ContextCompat.getColor(activity, R.color.gray_colors_dots), PorterDuff.Mode.SRC_IN);
        dot6.setColorFilter(ContextCompat.getColor(activity, R.color.gray_colors_dots), PorterDuff.Mode.SRC_IN);
        micImage.setColorFilter(ContextCompat.getColor(activity, R.color.gray_colors_dots), PorterDuff.Mode.SRC_IN);
    }

    /**
     * updates the icons from the user's speech
     *
     * @param soundLevel scaled amplitude of the recording
     */
    private void updateLevelIcons(double soundLevel) {
        // Lights dot 1 through N for levels up to N, in steps of 1 up to 5; anything above 5
        // lights all six. Example: level 2.4 lights three dots.
        if (soundLevel <= 1) {
            dot1.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            dot2.setColorFilter(ContextCompat.getColor(activity, R.color.gray_colors_dots), PorterDuff.Mode.SRC_IN);
            dot3.setColorFilter(ContextCompat.getColor(activity, R.color.gray_colors_dots), PorterDuff.Mode.SRC_IN);
            dot4.setColorFilter(ContextCompat.getColor(activity, R.color.gray_colors_dots), PorterDuff.Mode.SRC_IN);
            dot5.setColorFilter(ContextCompat.getColor(activity, R.color.gray_colors_dots), PorterDuff.Mode.SRC_IN);
            dot6.setColorFilter(ContextCompat.getColor(activity, R.color.gray_colors_dots), PorterDuff.Mode.SRC_IN);
        } else if (soundLevel <= 2) {
            dot1.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            dot2.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            dot3.setColorFilter(ContextCompat.getColor(activity, R.color.gray_colors_dots), PorterDuff.Mode.SRC_IN);
            dot4.setColorFilter(ContextCompat.getColor(activity, R.color.gray_colors_dots), PorterDuff.Mode.SRC_IN);
            dot5.setColorFilter(ContextCompat.getColor(activity, R.color.gray_colors_dots), PorterDuff.Mode.SRC_IN);
            dot6.setColorFilter(ContextCompat.getColor(activity, R.color.gray_colors_dots), PorterDuff.Mode.SRC_IN);
        } else if (soundLevel <= 3) {
            dot1.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            dot2.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            dot3.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            dot4.setColorFilter(ContextCompat.getColor(activity, R.color.gray_colors_dots), PorterDuff.Mode.SRC_IN);
            dot5.setColorFilter(ContextCompat.getColor(activity, R.color.gray_colors_dots), PorterDuff.Mode.SRC_IN);
            dot6.setColorFilter(ContextCompat.getColor(activity, R.color.gray_colors_dots), PorterDuff.Mode.SRC_IN);
        } else if (soundLevel <= 4) {
            dot1.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            dot2.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            dot3.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            dot4.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            dot5.setColorFilter(ContextCompat.getColor(activity, R.color.gray_colors_dots), PorterDuff.Mode.SRC_IN);
            dot6.setColorFilter(ContextCompat.getColor(activity, R.color.gray_colors_dots), PorterDuff.Mode.SRC_IN);
        } else if (soundLevel <= 5) {
            dot1.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            dot2.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            dot3.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            dot4.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            dot5.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            dot6.setColorFilter(ContextCompat.getColor(activity, R.color.gray_colors_dots), PorterDuff.Mode.SRC_IN);
        } else {
            dot1.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            dot2.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            dot3.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            dot4.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            dot5.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            dot6.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        }
        // After recording ends, a late meter post would otherwise light dots again, so they are
        // grayed here.
        if (!isRecording) {
            resetLevelIcons();
        }
    }

    /**
     * Takes a local copy so the interrupt goes to the thread that was running even though the
     * field is cleared next.
     */
    private void stopMeterThread() {
        Thread localThread = meterThread;
        if (localThread != null) {
            localThread.interrupt();
            meterThread = null;
            resetLevelIcons();
        }
    }

    /**
     * Abandons any recording without adding it as a clip, unlike finishRecordingStep. Used when
     * leaving the step by back or skip.
     */
    private void stopRecording() {
        // stop recording only when recording is in progress
        if (mediaRecorder != null) {
            try {
                // stop throws IllegalStateException if the recorder is not recording; it is caught
                // so the recorder is still released.
                mediaRecorder.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (timer != null) {
            timer.cancel();
        }
        stopMeterThread();
    }

    /**
     * Blocks an empty answer with a message and a single OK button; nothing is saved.
     */
    private void showHardCheckDialog(Context context) {
        Sydalio.setNegativeButton(Sydalio.setMessage(new AlertDialog.Builder(context), R.string.rsb_hard_not_empty_data_check),
                R.string.rsb_ok, null
        ).create().show();
    }

    private void showSoftCheckDialog(Context context) {
        // Uses the id of the first soft check; softCheckEmpty is only set when one was added, so
        // the list is not empty here. Each call adds another entry to dataChecks.
        dataChecks.add(new Datacheck(softChecks.get(0).id, "SOFT", Sydalio.getString(getResources(), R.string.rsb_soft_not_empty_data_check)));

        result.setDataChecks(dataChecks);
        // Continue saves through saveAndContinue with the warning attached; Cancel closes the
        // dialog and keeps the user on the step.
        Sydalio.setNegativeButton(Sydalio.setPositiveButton(Sydalio.setMessage(new AlertDialog.Builder(context), R.string.rsb_soft_not_empty_data_check), R.string.label_continue,
                (dg, which) -> this.saveAndContinue(dg, which)), R.string.label_cancel,
                null
        ).create().show();
    }

    /**
     * Closes the active recording and adds it to the list, turning the button into Next and
     * showing "Record Another". Without an active recorder it only shows that text.
     */
    private void finishRecordingStep() {
        // only finish when a recording is in progress
        if (mediaRecorder != null) {
            Sydalio.setText(recordButton, R.string.record);
            if (LanguageConfirmationActivity.isLanguageConfirmed())
                Sydalio.setText(recordButton, Sydalio.getString("str_record", Sydalio.getString(getResources(), R.string.record)));
            // The timer is cancelled before the counters are reset, so no tick runs on the new
            // values.
            timer.cancel();
            seconds = -1;
            minutes = 0;
            hours = 0;
            timerText.setVisibility(INVISIBLE);
            Sydalio.setText(timerText, "");
            // A failing stop is caught and printed; the clip's file path is still added to the
            // list below.
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mediaRecorder.release();
            stopMeterThread();
            isRecording = false;
            // Clearing the recorder marks that nothing is recording, which the mediaRecorder null
            // checks elsewhere depend on.
            mediaRecorder = null;

            // The entry's name is the generated file name and its path is the full cache path.
            AudioModel model = new AudioModel();
            model.setName(new File(filePath).getName());
            model.setPath(filePath);
            audioModels.add(model);
            if (audioModels.size() > 0) {
                recyclerView.setVisibility(VISIBLE);
                recordAgainText.setVisibility(VISIBLE);
                Sydalio.setText(recordAgainText, R.string.record_another);
                Sydalio.setText(recordButton, R.string.next);
                if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                    Sydalio.setText(recordAgainText, Sydalio.getString("record_another", Sydalio.getString(getResources(), R.string.record_another)));
                    Sydalio.setText(recordButton, Sydalio.getString("next", Sydalio.getString(getResources(), R.string.next)));
                }
                adapter.notifyDataSetChanged();
            } else {
                recyclerView.setVisibility(GONE);
                recordAgainText.setVisibility(GONE);
            }
        } else {
            // Nothing was recording, so only the "Record Another" text is made visible again.
            recordAgainText.setVisibility(VISIBLE);
        }
    }

}
