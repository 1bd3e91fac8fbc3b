package com.thread.TURBO.ui;

import videocall.CallPresenter;
import videocall.GridAdapter;
import videocall.GridItem;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.session.PrefKeys;
import app.session.PreferenceCache;

import applogger.AppLogger;

import com.sydalio.android.Sydalio;
import com.opentok.android.AudioDeviceManager;
import com.opentok.android.BaseAudioDevice;
import com.opentok.android.BaseVideoRenderer;
import com.opentok.android.Connection;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.SubscriberKit;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.model.THVideoData;
import com.thread.TURBO.model.TeleHealthSessionResponse;
import com.thread.TURBO.ui.layout.telehealth.videocall.AutoFitGridLayoutManager;
import com.thread.TURBO.utils.Util;
import com.thread.widget.ZoomFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.talberia.backbone.ui.PinCodeActivity;

public class THVideoViewActivity extends PinCodeActivity implements
        Session.SessionListener, Session.SignalListener, PublisherKit.PublisherListener,
        SubscriberKit.SubscriberListener,
        CallPresenter.CallView,
        View.OnClickListener {
    private static final String TAG = "THVideoViewActivity";

    private static final String EXTRA_DATA = "THVideoViewActivity.ExtraData";
    /**
     * Request code for the runtime permission request; 102 marks the return from the app settings
     * screen.
     */
    private static final int RC_SETTINGS_SCREEN_PERM = 101;
    private static final int RC_SETTINGS_SCREEN = 102;

    protected String appointmentId;
    protected String apiKey;
    protected String sessionId;
    protected String token;
    protected String callType;

    private Session session;
    private Publisher publisher;

    private FrameLayout publisherContainer;

    private ZoomFrameLayout mainZoomView;
    private Button activitiesButton;
    private RecyclerView gridRecycler;
    private RelativeLayout mainLayout;
    private RelativeLayout footerView;

    private final List<Subscriber> subscribers = new ArrayList<>();
    /**
     * Keyed by stream so a dropped stream can be matched to its subscriber; it holds the same
     * subscribers as the list.
     */
    private final HashMap<Stream, Subscriber> subscriberByStream = new HashMap<>();
    /**
     * Reused buffer holding every subscriber except the one in the main view.
     */
    private final ArrayList<Subscriber> otherSubscribers = new ArrayList<>();
    private ArrayList<GridItem> gridItems = new ArrayList<>();
    private GridAdapter gridAdapter = null;

    private boolean speakerOn = true;
    private boolean videoOn = true;
    private boolean audioMuted = false;
    private boolean leftByUser = false;
    private boolean returnScheduled = false;

    private CallPresenter presenter = null;

    /**
     * Initialize the video call view
     * @param context The context to use
     * @param data The data containing the api access keys etc.
     * @return Return the intent
     */
    public static Intent newIntent(Context context, THVideoData data) {
        Intent intent = new Intent(context, THVideoViewActivity.class);
        // THVideoData is passed as a parcelable extra under EXTRA_DATA and read back in onCreate.
        intent.putExtra(EXTRA_DATA, data);
        return intent;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

    /**
     * Creates the view with the UI elements
     * @param savedInstanceState Previous saved data
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_th_video_call_view);
        presenter = new CallPresenter(getApplicationContext(), this,
                MainApp.repositoryProvider.getTaskRepo());

        THVideoData data = getIntent().getParcelableExtra(EXTRA_DATA);

        // Without intent data, the keys stay null and the session is fetched after the permissions
        // are granted.
        if (data != null) {
            apiKey = data.getApiKey();
            sessionId = data.getSessionId();
            token = data.getToken();
            appointmentId = data.getAppointmentId();
            callType = data.getType();
        }

        mainZoomView = findViewById(R.id.main_view);
        publisherContainer = findViewById(R.id.publisher_view);
        activitiesButton = findViewById(R.id.activitiesBtn);
        gridRecycler = findViewById(R.id.recycler_grid_view);
        mainLayout = findViewById(R.id.rl_main_view);
        footerView = findViewById(R.id.footer_view);

        findViewById(R.id.frame_end_call).setOnClickListener(this);
        findViewById(R.id.frame_mute).setOnClickListener(this);
        findViewById(R.id.frame_speaker).setOnClickListener(this);
        findViewById(R.id.frame_video).setOnClickListener(this);
        findViewById(R.id.frame_cross).setOnClickListener(this);
        findViewById(R.id.frame_camera).setOnClickListener(this);
        findViewById(R.id.recording_view).setOnClickListener(this);
        activitiesButton.setOnClickListener(this);

        // Connecting starts from the permission result, so the views must be found before this and
        // before setupGrid.
        requestCallPermissions();
        setupGrid();
        Util.cancelNotification(this, 0);
    }

    /**
     * On back button pressed
     */
    @Override
    public void onBackPressed() {
        // super is not called, so the back button never leaves the call. The call is left only
        // through the on-screen controls.
        AppLogger.debug(TAG, "onBackPressed");
    }

    /**
     * Marks the video call as running
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Both flags are set on every start. handleConnectionError and the leave paths clear the
        // call-state flag.
        MainApp.appComponents.getResourceManager().setCallInProgress(true);
        PreferenceCache.put(PrefKeys.videoCallRunning, true);
    }

    /**
     * Marks the video call as no longer running
     */
    @Override
    protected void onDestroy() {
        // Only the preference flag is cleared here; the call-state manager flag is not touched.
        PreferenceCache.put(PrefKeys.videoCallRunning, false);
        super.onDestroy();
    }

    /**
     * Shows the progress dialog and returns to the main screen
     */
    @Override
    public void onCallReady() {
        showProgressThenReturn();
    }


    /**
     * Connects to the session from the response, or returns to the main screen if the call is over
     * @param response The Telehealth Session Response
     */
    @Override
    public void onSessionResponse(TeleHealthSessionResponse response) {
        // A null status is treated like a cancelled or completed call. The status comparison is
        // case-sensitive.
        if (response.status == null ||
                response.status.equals("Cancelled") ||
                response.status.equals("Complete")) {
            Toast.makeText(THVideoViewActivity.this,
                    Sydalio.getString(THVideoViewActivity.this.getResources(),
                            R.string.pi_hangup_call_message),
                    Toast.LENGTH_LONG
            ).show();
            showProgressThenReturn();
        } else {
            apiKey = response.apiKey;
            sessionId = response.sessionId;
            token = response.token;
            callType = response.type;

            // Unscheduled calls skip the status update and the removal of the local appointment.
            // Status 5 is sent here; leaveCall sends 10.
            if (callType != null && !callType.equals("Unscheduled")) {
                MainApp.appComponents.getTelehealthAppointmentHelper(this)
                        .update(5, response.appointmentId);
                MainApp.appComponents.getTelehealthAppointmentHelper(this)
                        .deleteByAppointmentId(response.appointmentId);
                MainApp.appComponents.getVisitContactDetailsHelper(this)
                        .deleteByAppointmentId(response.appointmentId);
            }

            connectSession(apiKey, sessionId, token);
        }
    }

    /**
     * Handle the result from a request for settings
     * @param requestCode The request code
     * @param resultCode The result code
     * @param data The result data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the app settings screen asks for the permissions again, which re-enters
        // onRequestPermissionsResult.
        if (requestCode == RC_SETTINGS_SCREEN) {
            requestCallPermissions();
        }
    }

    /**
     * Call screen controls
     * @param v Telehealth button
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activitiesBtn:
                openActivities();
                break;
            case R.id.frame_camera:
                cycleCamera();
                break;
            case R.id.frame_cross:
                leaveCall();
                break;
            case R.id.frame_end_call:
                endSession();
                break;
            case R.id.frame_mute:
                toggleMute();
                break;
            case R.id.frame_speaker:
                toggleSpeaker();
                break;
            case R.id.frame_video:
                toggleVideo();
                break;
            case R.id.recording_view:
                onRecordingClick();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait places the main view above the grid and shows the footer. Landscape places it
        // beside the grid and hides both the footer and the grid; the next updateGrid can show the
        // grid again.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ABOVE, gridRecycler.getId());
                mainLayout.setLayoutParams(params);
                footerView.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams gridLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                gridLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                gridLayout.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
                gridRecycler.setLayoutParams(gridLayout);
                gridRecycler.setVisibility(gridItems.isEmpty() ? View.GONE : View.VISIBLE);

                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                RelativeLayout.LayoutParams paramsLandscape = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
                paramsLandscape.addRule(RelativeLayout.START_OF, gridRecycler.getId());
                mainLayout.setLayoutParams(paramsLandscape);
                footerView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams gridLayoutLandscape = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                gridLayoutLandscape.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                gridLayoutLandscape.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
                gridRecycler.setLayoutParams(gridLayoutLandscape);
                // Hiding the grid gives the landscape screen share the full width.
                gridRecycler.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Connect the publisher to the session
     * @param session The connected session
     */
    @Override
    public void onConnected(Session session) {
        AppLogger.debug(TAG, "onConnected: Connected to session: " + session.getSessionId());
        // The publisher is built only after the session connects, and it is published on the
        // stored session field.
        initPublisher();
        this.session.publish(publisher);
    }

    /**
     * Shows a dialog asking to allow a recording and sends the answer to the peer participants
     * @param session connected session
     */
    private void showRecordingRequest(final Session session) {
        Util.showAlertDialog(THVideoViewActivity.this, "",
                Sydalio.getString(getResources(), R.string.recording_popup_message),
                Sydalio.getString(getResources(), R.string.recording_label_allow),
                Sydalio.getString(getResources(), R.string.recording_label_dont_allow),
                view -> acceptRecording(session, view),
                view -> denyRecording(session, view)
        );
    }

    /**
     * Shows dialog and send message to peer participants alerting them for a recording's stop request
     * @param session connected session
     */
    private void confirmStopRecording(Session session) {
        Util.showAlertDialog(this, "",
                Sydalio.getString(getResources(), R.string.recording_popup_stop_message),
                Sydalio.getString(getResources(), R.string.yes), Sydalio.getString(getResources(), R.string.label_cancel),
                view -> stopRecording(session, view)
        );
    }

    /**
     * Sends signal that recording invitation is accepted
     * @param session the connected session
     * @param view the related view
     */
    private static void acceptRecording(Session session, View view) {
        // Sends the same type string that onSignalReceived matches.
        session.sendSignal("signal_type", "recording_accepted");
    }

    /**
     * Sends signal that recording invitation is denied
     * @param session the connected session
     * @param view the related view
     */
    private static void denyRecording(Session session, View view) {
        session.sendSignal("signal_type", "recording_denied");
    }

    /**
     * Sends signal for stop recording
     * @param session the connected session
     * @param view the related view
     */
    private static void stopRecording(Session session, View view) {
        session.sendSignal("signal_type", "recording_stop_requested");
    }

    /**
     * On connection error
     * @param session The connected session
     * @param opentokError any error that exists
     */
    @Override
    public void onError(Session session, OpentokError opentokError) {
        AppLogger.error(TAG, "onError: Session Listener: " + opentokError.getErrorDomain() +
                " : " + opentokError.getErrorCode() + " - " + opentokError.getMessage() +
                " in session: " + session.getSessionId());
        handleConnectionError(opentokError);
    }

    /**
     * Removes the subscriber of a dropped stream and ends the call when none is left
     * @param session     The session for the stream being dropped
     * @param stream      The stream being dropped
     */
    @Override
    public void onStreamDropped(Session session, Stream stream) {
        AppLogger.debug(TAG, "onStreamDropped: Stream Dropped: " + stream.getStreamId() +
                " in session: " + session.getSessionId());
        // Streams that were never subscribed here are ignored. subscribers and subscriberByStream
        // are always updated together.
        Subscriber subscriber = subscriberByStream.get(stream);
        if (subscriber == null) {
            return;
        }

        subscribers.remove(subscriber);
        subscriberByStream.remove(stream);

        // When the last remote stream leaves, the call is torn down and the screen returns to
        // main. Otherwise the main view and grid are rebuilt from the remaining subscribers.
        if (subscribers.isEmpty()) {
            findViewById(R.id.footer_view).setVisibility(View.GONE);
            mainZoomView.removeAllViews();
            publisherContainer.removeAllViews();
            cleanUpSession();
            showProgressThenReturn();
        } else {
            refreshLayout();
        }
    }

    /**
     * On stream received
     * @param session          The connected session
     * @param stream           The received stream
     */
    @Override
    public void onStreamReceived(Session session, Stream stream) {
        AppLogger.debug(TAG, "onStreamReceived: Stream Received: " + stream.getStreamId() +
                " in the session: " + session.getSessionId());

        findViewById(R.id.loading_view).setVisibility(View.GONE);
        findViewById(R.id.footer_view).setVisibility(View.VISIBLE);
        activitiesButton.setVisibility(View.VISIBLE);

        Subscriber subscriber = new Subscriber.Builder(this, stream).build();

        // Screen-share streams get a different renderer style from camera streams.
        if (Stream.StreamVideoType.StreamVideoTypeScreen == subscriber.getStream().getStreamVideoType()) {
            subscriber.getRenderer().setStyle(BaseVideoRenderer.STYLE_VIDEO_FIT, BaseVideoRenderer.STYLE_VIDEO_FILL);
        } else {
            subscriber.getRenderer().setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL);
        }

        subscriber.setSubscriberListener(this);
        this.session.subscribe(subscriber);
        // The subscriber must be added before refreshLayout, which relies on the list being
        // non-empty.
        subscribers.add(subscriber);

        subscriberByStream.put(stream, subscriber);
        refreshLayout();
    }

    /**
     * Initialize the publisher variable
     */
    private void initPublisher() {
        publisher = new Publisher.Builder(this).build();
        publisher.setPublisherListener(THVideoViewActivity.this);
        publisher.getRenderer().setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL);
    }

    /**
     * Shows the dialog to stop the recording
     */
    private void onRecordingClick() {
        if (session != null) {
            confirmStopRecording(session);
        }
    }

    /**
     * Logs that the subscriber connected
     * @param subscriber subscriber in recording
     */
    @Override
    public void onConnected(SubscriberKit subscriber) {
        AppLogger.debug(TAG, "onConnected: Subscriber connected. Stream: " +
                subscriber.getStream().getStreamId());
    }

    /**
     * Logs that the subscriber disconnected
     * @param subscriber subscriber in recording
     */
    @Override
    public void onDisconnected(SubscriberKit subscriber) {
        AppLogger.debug(TAG, "onDisconnected: Subscriber disconnected. Stream: " +
                subscriber.getStream().getStreamId());
    }

    /**
     * Handle any connection issues
     * @param subscriber subscriber in recording
     * @param opentokError catch errors
     */
    @Override
    public void onError(SubscriberKit subscriber, OpentokError opentokError) {
        AppLogger.error(TAG, "onError: " + opentokError.getErrorDomain() +
                " : " + opentokError.getErrorCode() + " - " + opentokError.getMessage());
        handleConnectionError(opentokError);
    }

    /**
     * Stops the call
     */
    private void endSession() {
        if (session != null) {
            session.disconnect();
            // Clearing the field makes onResume, onPause and onRecordingClick skip the
            // disconnected session.
            session = null;
            showProgressThenReturn();
        }
    }

    /**
     * return to the previous screen
     */
    private void returnToMain() {
        Util.hideProgressDialog();
        final Intent intent = new Intent(THVideoViewActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Shows the progress dialog and returns to the main screen after a short delay
     */
    private void showProgressThenReturn() {
        if (returnScheduled) {
            return;
        }
        returnScheduled = true;
        Util.showProgressDialog(this, Sydalio.getString(getResources(), R.string.progress_message), false);
        // The return to main is posted 3000 ms later on the current thread's looper, with the
        // progress dialog shown until then.
        new Handler().postDelayed(this::returnToMain, 3000L);
    }

    /**
     * Logs creation of the publisher stream
     * @param publisherKit publisher stream
     * @param stream available stream
     */
    @Override
    public void onStreamCreated(PublisherKit publisherKit, Stream stream) {
        AppLogger.debug(TAG, "onStreamCreated: Publisher Stream Created. Own stream " +
                stream.getStreamId());
    }

    /**
     * Logs destruction of the publisher stream
     * @param publisherKit publisher stream
     * @param stream current stream
     */
    @Override
    public void onStreamDestroyed(PublisherKit publisherKit, Stream stream) {
        AppLogger.debug(TAG, "onStreamDestroyed: Publisher Stream Destroyed. Own stream " +
                stream.getStreamId());
    }

    /**
     * Handle publisher's stream issues
     * @param publisherKit publisher stream
     * @param opentokError catch any error on stream
     */
    @Override
    public void onError(PublisherKit publisherKit, OpentokError opentokError) {
        AppLogger.error(TAG, "onError: Publisher Listener: " + opentokError.getErrorDomain() +
                " : " + opentokError.getErrorCode() + " - " + opentokError.getMessage());
        handleConnectionError(opentokError);
    }

    /**
     * Handles any errors by alerting the user that the connection was lost and then return to main
     * @param opentokError error exists
     */
    private void handleConnectionError(OpentokError opentokError) {
        // All session, subscriber and publisher errors end here. Both call-running flags are
        // cleared before leaving the screen.
        AppLogger.debug(TAG, opentokError.getErrorDomain().name() +
                ": " + opentokError.getMessage() + " Please, see the logcat.");
        Toast.makeText(THVideoViewActivity.this,
                Sydalio.getString(getResources(), R.string.connection_lost),
                Toast.LENGTH_LONG).show();
        MainApp.appComponents.getResourceManager().setCallInProgress(false);
        PreferenceCache.put(PrefKeys.videoCallRunning, false);
        showProgressThenReturn();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The session is paused and resumed with the activity while it exists.
        if (this.session != null) {
            this.session.onResume();
        }
    }

    /**
     * Pause the session
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (session != null) {
            session.onPause();
        }
    }

    private void cycleCamera() {
        if (publisher != null) {
            publisher.cycleCamera();
        }
    }

    /**
     * Main session being set up when init
     */
    private void connectSession(String apiKey, String sessionId, String token) {
        session = new Session.Builder(this, apiKey, sessionId).build();
        session.setSessionListener(this);
        session.setSignalListener(this);
        session.connect(token);
    }

    private void setupGrid() {
        gridItems = new ArrayList<>();
        gridAdapter = new GridAdapter(THVideoViewActivity.this, gridItems, null);
        gridRecycler.setAdapter(gridAdapter);
        // The width comes from the system display metrics, not from this activity's window.
        int value = Resources.getSystem().getDisplayMetrics().widthPixels;
        gridRecycler.setLayoutManager(new AutoFitGridLayoutManager(this, value));
    }

    /**
     * Request for permissions usage
     */
    private void requestCallPermissions() {
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        ActivityCompat.requestPermissions(this, perms, RC_SETTINGS_SCREEN_PERM);
    }

    /**
     * Leaves the call and returns patient to the main screen
     */
    private void leaveCall() {
        MainApp.appComponents.getResourceManager().setCallInProgress(false);
        // Unscheduled calls are left through the presenter; the local session is not disconnected
        // on this path.
        if (callType != null && callType.equals("Unscheduled")) {
            presenter.leaveUnscheduledCall(appointmentId);
        } else {
            // Set before disconnecting so that onDisconnected skips the "call ended" toast for a
            // call the user left.
            leftByUser = true;
            if (session != null) {
                session.disconnect();
                session = null;
                MainApp.appComponents.getTelehealthAppointmentHelper(this).update(10, appointmentId);
                MainApp.appComponents.getTelehealthAppointmentHelper(this).deleteByAppointmentId(appointmentId);
                MainApp.appComponents.getVisitContactDetailsHelper(this).deleteByAppointmentId(appointmentId);
                showProgressThenReturn();
            }
        }
    }

    /**
     * Opens the app settings so the permissions can be granted
     * @param dialog the dialog that was clicked
     * @param which the clicked button
     */
    private void onOpenSettingsClick(DialogInterface dialog, int which) {
        openAppSettings();
    }

    /**
     * Displays a dialog explaining that the video call permissions are needed
     * @param message The permission application message
     */
    private void showPermissionDenied(String message) {
        // The dialog cannot be cancelled; its only button opens the app settings, and returning
        // from there requests the permissions again.
        Sydalio.setPositiveButton(Sydalio.setMessage(new AlertDialog.Builder(this),
                message).setCancelable(false), Sydalio.getString(getResources(), R.string.label_ok),
                this::onOpenSettingsClick).show();
    }

    /**
     * Mutes / unmutes the microphone
     */
    private void toggleMute() {
        // The flag and the icon change together, so the icon always matches the published audio
        // state.
        if (audioMuted) {
            audioMuted = false;
            publisher.setPublishAudio(true);
            ((ImageView) findViewById(R.id.iv_mute_icon)).setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.mic_unmute, this.getTheme()));
        } else {
            audioMuted = true;
            publisher.setPublishAudio(false);
            ((ImageView) findViewById(R.id.iv_mute_icon)).setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.mic_mute, this.getTheme()));
        }
    }

    /**
     * Turn on / off the speaker
     */
    private void toggleSpeaker() {
        if (speakerOn) {
            speakerOn = false;
            AudioDeviceManager.getAudioDevice().setOutputMode(BaseAudioDevice.OutputMode.Handset);
            ((ImageView) findViewById(R.id.iv_speaker_icon)).setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.mute_speaker, this.getTheme()));
        } else {
            speakerOn = true;
            AudioDeviceManager.getAudioDevice().setOutputMode(BaseAudioDevice.OutputMode.SpeakerPhone);
            ((ImageView) findViewById(R.id.iv_speaker_icon)).setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.speaker_icon, this.getTheme()));
        }
        // Switching the speaker also switches incoming audio for the current subscribers only.
        for (Subscriber subscriber : subscribers) {
            subscriber.setSubscribeToAudio(speakerOn);
        }
    }

    /**
     * Turn on / off the video
     */
    private void toggleVideo() {
        if (videoOn) {
            videoOn = false;
            publisher.setPublishVideo(false);
            ((ImageView) findViewById(R.id.iv_video_icon)).setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_video_camera_off, this.getTheme()));
        } else {
            videoOn = true;
            publisher.setPublishVideo(true);
            ((ImageView) findViewById(R.id.iv_video_icon)).setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_video_camera, this.getTheme()));
        }
    }

    /**
     * A function to detach publish or subscriber view from the prior component
     * @param view publisher or subscriber view
     *
     */
    private void detachFromParent(View view) {
        // A view can have only one parent, and addView throws if it still has one. This clears
        // every child of the old parent, not just this view.
        if(view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeAllViews();
        }
    }

    /**
     * Updates the grid view
     * @param othersList The other subscribers adn their view in the grid layout
     */
    private void updateGrid(ArrayList<Subscriber> othersList) {
        // The grid lists the non-main subscribers followed by the local publisher as the last
        // item. With no others, the publisher gets its own container and the grid is hidden.
        gridItems.clear();
        for (Subscriber subscriber : othersList) {
            gridItems.add(new GridItem(null, subscriber));
        }

        if (gridItems.isEmpty()) {
            detachFromParent(publisher.getView());
            publisherContainer.addView(publisher.getView());
            publisherContainer.setVisibility(View.VISIBLE);
            gridRecycler.setVisibility(View.GONE);
        } else {
            publisherContainer.setVisibility(View.GONE);
            gridRecycler.setVisibility(View.VISIBLE);
            gridItems.add(new GridItem(publisher, null));
            // The adapter and layout manager are rebuilt on every refresh instead of notifying the
            // existing adapter.
            gridAdapter = new GridAdapter(THVideoViewActivity.this, gridItems, null);
            gridRecycler.setAdapter(gridAdapter);
            // Width passed to the layout manager: the full system display width for two items,
            // halved for three or more. For example, on a 1080 px wide screen, one other
            // subscriber plus the publisher gives 1080, and two others plus the publisher give
            // 540.
            int value = Resources.getSystem().getDisplayMetrics().widthPixels;
            if (gridItems.size() > 2) {
                value = value / 2;
            }
            gridRecycler.setLayoutManager(new AutoFitGridLayoutManager(this, value));
        }
    }

    /**
     * Displays the subscriber screen
     * @param screenSubscriber subscriber being subscribed to
     */
    private void showScreenSubscriber(Subscriber screenSubscriber) {
        if (screenSubscriber != null) {
            detachFromParent(screenSubscriber.getView());
            mainZoomView.removeAllViews();
            mainZoomView.addView(screenSubscriber.getView());
            // The name and role label is shown only when there are other subscribers besides the
            // main one.
            if (otherSubscribers.size() > 0) {
                findViewById(R.id.name_role_view).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.name_role_view).setVisibility(View.GONE);
            }
            ArrayList<String> list = getSubscriberInfo(screenSubscriber);
            // Labels are set only when both fields were parsed, so a partial result leaves the
            // previous texts in place.
            if (list.size() > 1) {
                Sydalio.setText(((TextView) findViewById(R.id.tv_name)), list.get(1));
                Sydalio.setText(((TextView) findViewById(R.id.tv_role)), (list.get(0)));
            }
        }
    }

    /**
     * The subscriber info list
     * @param screenSubscriber the subscriber
     * @return The subscriber's info
     */
    private ArrayList<String> getSubscriberInfo(final Subscriber screenSubscriber) {
        // Connection data is read as ';'-separated fields, with the value after '=' in field 1 and
        // field 2. For example, "k;role=R;name=N" gives ["R", "N"]. A missing field, a field
        // without '=', or null data is logged and leaves the list shorter, so callers must check
        // its size.
        String connectionData = screenSubscriber.getStream().getConnection().getData();
        ArrayList<String> resultList = new ArrayList<>();
        try {
            String[] connDataArray = connectionData.split(";");
            resultList.add(connDataArray[1].split("=")[1]);
            resultList.add(connDataArray[2].split("=")[1]);
        } catch (Exception e) {
            AppLogger.error("Subscriber", "Get subscriber info : " + e.getMessage());
        }
        return resultList;
    }

    /**
     * Allows rotation and zoom touches while a screen share is shown, otherwise locks to portrait
     * @param modeOn Set landscape mode on / off
     */
    private void setLandscapeMode(Boolean modeOn) {
        if (modeOn) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            mainZoomView.setOnTouchListener((v, e) -> onScreenTouch(v, e));
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // The first screen-share stream wins; with none, the first subscriber becomes the main
            // view. Callers must ensure the list is not empty, because get(0) throws on an empty
            // list.
            mainZoomView.setOnTouchListener(null);
        }
    }

    /**
     * Enables zooming on the main view when touched
     * @param v The touched view
     * @param e The touch event
     * @return false so the event is not consumed
     */
    private boolean onScreenTouch(final View v, final MotionEvent e) {
        mainZoomView.enableZoom(this);
        // Returning false leaves the event unconsumed, so the zoom view still handles the touch
        // itself.
        return false;
    }

    /**
     * Refreshes the main view and the grid for the current subscribers
     */
    private void refreshLayout() {
        // otherSubscribers is rebuilt from scratch on each refresh. Subscribers are compared by
        // stream id, so the main subscriber is the only one left out.
        otherSubscribers.clear();
        Subscriber mainSubscriber = findScreenSubscriber();
        for (Subscriber sub : subscribers) {
            if (mainSubscriber != null &&
                    !mainSubscriber.getStream().getStreamId().equals(sub.getStream().getStreamId())) {
                otherSubscribers.add(sub);
            }
        }
        showScreenSubscriber(mainSubscriber);
        updateGrid(otherSubscribers);
        // Rotation and zoom are enabled only while the main view shows a screen share; otherwise
        // the screen is locked to portrait.
        setLandscapeMode(Stream.StreamVideoType.StreamVideoTypeScreen == mainSubscriber.getStream().getStreamVideoType());
    }

    /**
     * Finds the correct stream view screen
     * @return Subscriber or current stream
     */
    private Subscriber findScreenSubscriber() {
        Subscriber s = subscribers.get(0);
        for (Subscriber sub : subscribers) {
            if (sub.getStream() != null &&
                    Stream.StreamVideoType.StreamVideoTypeScreen == sub.getStream().getStreamVideoType()) {
                s = sub;
                break;
            }
        }
        return s;
    }

    /**
     * Shows and logs a message from the API call
     * @param text The message
     */
    @Override
    public void onApiMessage(final String text) {
        Toast.makeText(THVideoViewActivity.this, text, Toast.LENGTH_SHORT).show();
        AppLogger.infoFormat(TAG, "TH message from API call: %s", text);
    }

    /**
     * Opens the activities screen
     */
    private void openActivities() {
        Intent intent = new Intent(this, MainActivity.class);
        // Names this activity as the caller so the main screen can tell it was opened from a call.
        intent.putExtra("telehealth_caller_activity", THVideoViewActivity.class.getName());
        startActivity(intent);
    }

    /**
     * Opens the device's app settings
     */
    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // The request code makes onActivityResult request the permissions again.
        startActivityForResult(intent, RC_SETTINGS_SCREEN);
    }

    /**
     * Handles signals received
     * @param session     signaling session id
     * @param type        signaling type that we could narrow down the signal event
     * @param data        signaling data that could be expected
     * @param connection  signaling connection that could be expected
     */
    @Override
    public void onSignalReceived(Session session, String type, String data, Connection connection) {
        // Only the "signal_type" type is acted on, with type and data matched case-insensitively.
        // Other values are ignored.
        if (type.equalsIgnoreCase("signal_type") && data.equalsIgnoreCase("recording_requested")) {
            showRecordingRequest(session);
        }
        if (type.equalsIgnoreCase("signal_type") && data.equalsIgnoreCase("recording_timeout")) {
            // A timed-out recording request closes the dialog that asks the user to allow or deny
            // the recording.
            Util.dismissAlertDialog();
        }
        if (type.equalsIgnoreCase("signal_type") && data.equalsIgnoreCase("recording_start")) {
            Toast.makeText(this, Sydalio.getString(getResources(), R.string.recording_label_started), Toast.LENGTH_SHORT).show();
            findViewById(R.id.recording_view).setVisibility(View.VISIBLE);
        }
        if (type.equalsIgnoreCase("signal_type") && data.equalsIgnoreCase("recording_stopped")) {
            Toast.makeText(this, Sydalio.getString(getResources(), R.string.recording_label_ended), Toast.LENGTH_SHORT).show();
            findViewById(R.id.recording_view).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns to the main screen when the session disconnects
     * @param session the disconnected session
     */
    @Override
    public void onDisconnected(Session session) {
        AppLogger.debug(TAG, "onDisconnected: Disconnected from session: " + session.getSessionId());
        MainApp.appComponents.getResourceManager().setCallInProgress(false);
        showProgressThenReturn();
        // The progress and return are scheduled in either case; only the toast depends on how the
        // call ended.
        if (!leftByUser) {
            Toast.makeText(THVideoViewActivity.this,
                    Sydalio.getString(getResources(), R.string.call_ended),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Used for telehealth's permission list
     * @param requestCode telehealth unique code
     * @param permissions list of permissions used in telehealth
     * @param grantResults the grant results of the permissions
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // pin auto-lock time of one minute
        MainApp.storageComponents.getStorageAccess().getPinCodeConfig().setPinAutoLockTime(
                60000L
        );
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case RC_SETTINGS_SCREEN_PERM:
                // Every requested permission must be granted. An empty result array leaves this
                // false and shows the denial dialog.
                boolean permissionGranted = false;
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        permissionGranted = true;
                    } else {
                        permissionGranted = false;
                        break;
                    }
                }
                if (permissionGranted) {
                    // Keys supplied in the intent allow a direct connect; otherwise the presenter
                    // fetches them, and onSessionResponse connects.
                    if (apiKey != null) {
                        connectSession(apiKey, sessionId, token);
                    } else {
                        presenter.fetchSession(appointmentId);
                    }
                } else {
                    showPermissionDenied(Sydalio.getString(this.getResources(), R.string.enable_permission_telehealth));
                }
                break;
        }
    }

    /**
     * Cleans up the session with unsubs and unpublishes
     */
    private void cleanUpSession() {
        // Every remaining subscriber is unsubscribed and the publisher unpublished before
        // disconnecting. Clearing publisher makes cycleCamera do nothing afterwards.
        if (session != null) {
            if (!subscribers.isEmpty()) {
                for (Subscriber s : subscribers) {
                    session.unsubscribe(s);
                }
            }
            if (publisher != null) {
                session.unpublish(publisher);
                publisher = null;
            }
            session.disconnect();
        }
    }
}
