/*
 * Offers an emergency call, a call to the physician and a video option as one step of a telehealth
 * task. The one-argument constructor needs a ViewTaskActivity whose task is a TeleHealthTask. It
 * keeps that task and the repository. initialize inflates the layout, binds the button fields and
 * click handling to onClick, takes the dial callback from the context, and may hide the video
 * section. The physician button fetches a phone number from the server as raw response text and
 * dials it, or shows a toast when it is empty. Back presses are left to the host.
 */
package com.thread.TURBO.ui.layout.telehealth;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.repositories.TeleHealthRepository;
import com.thread.TURBO.task.TeleHealthTask;
import com.thread.TURBO.utils.Util;

import java.io.IOException;

import app.network.ApiCallback;

import okhttp3.ResponseBody;

import org.talberia.backbone.model.SchedulesAndTasksModel;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.callbacks.TelehealthActivityCallback;
import org.talberia.backbone.ui.step.layout.StepLayout;

public class UnscheduledCallStepLayout extends RelativeLayout implements StepLayout {

    private StepCallbacks callbacks;
    private Step step;
    private StepResult result;
    @BindView(R.id.call_bt)
    Button mCallBt;
    @BindView(R.id.call_physician_bt)
    Button mCallPhysicianBt;
    @BindView(R.id.call_video_bt)
    Button mVideoBt;
    @BindView(R.id.video_call_view)
    LinearLayout videoView;
    private Context context;
    private TeleHealthTask task;
    private TeleHealthRepository repository;
    /**
     * Set in initialize only when the context implements TelehealthActivityCallback. Both dial
     * paths in onClick call it, so the hosting context must implement that interface.
     */
    private TelehealthActivityCallback telehealthCallback;
    /**
     * Holds the whole response body as text. It is an empty string when reading the body throws.
     */
    private String phoneNumber;

    public UnscheduledCallStepLayout(Context context) {
        super(context);
        this.context = context;
        // Throws ClassCastException unless the context is a ViewTaskActivity holding a
        // TeleHealthTask.
        task = (TeleHealthTask) ((ViewTaskActivity) context).getTask();
        repository = MainApp.repositoryProvider.getTaskRepo();
    }

    private void showAlert(String message) {
        Util.showAlertDialog(getContext(), message);
    }

    private SchedulesAndTasksModel.TaskScheduleModel getTeleHealthTaskModel() {
        // Looks up the schedule entry in the resource manager by the task's identifier.
        return MainApp.appComponents.getResourceManager().getTaskSchedule(task.getIdentifier());
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step s, StepResult result) {
        this.step = s;
        this.result = result != null ? result : new StepResult<>(step);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View rootView = inflater.inflate(R.layout.layout_contact_physician, this, true);
        // Fills the @BindView fields and attaches the click listeners that route to onClick, so
        // initialize must run before any button can respond.
        ButterKnife.bind(this, rootView);
        if (getContext() instanceof TelehealthActivityCallback) {
            telehealthCallback = (TelehealthActivityCallback) getContext();
        }
        repository = MainApp.repositoryProvider.getTaskRepo();

        // GONE removes the video section from the layout entirely instead of leaving an empty gap.
        if (MainApp.appComponents.getResourceManager().isVideoCallDisabled())
            videoView.setVisibility(GONE);
        this.setFilterTouchesWhenObscured(true);
    }

    @Override
    public boolean isBackEventConsumed() {
        // Returning false lets the host activity handle back in its usual way.
        return false;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @OnClick({R.id.call_bt, R.id.call_physician_bt, R.id.call_video_bt})
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.call_bt:
                // Passes the fixed number straight to the host's dialer with no server call.
                telehealthCallback.openDialer("911");
                break;
            case R.id.call_physician_bt:
                // The progress dialog cannot be cancelled. Each of the three callbacks below hides
                // it before doing anything else.
                Util.showProgressDialog(getContext(), Sydalio.getString(getResources(), R.string.progress_message), false);
                repository.getVisitData(new ApiCallback<ResponseBody>() {
                    @Override
                    public void onFailure(CharSequence message) {
                        Util.hideProgressDialog();
                        showAlert(String.valueOf(message));
                    }

                    @Override
                    public void onSuccess(ResponseBody responseBody) {
                        Util.hideProgressDialog();
                        try {
                            // Decodes the raw body bytes with the platform default charset and
                            // does not trim them, so surrounding whitespace reaches the dialer.
                            phoneNumber = new String(responseBody.bytes());
                        } catch (IOException e) {
                            e.printStackTrace();
                            phoneNumber = "";
                        }

                        // An empty number, from an empty body or a read error, shows a long toast
                        // instead of opening the dialer.
                        if (!phoneNumber.isEmpty())
                            telehealthCallback.openDialer(phoneNumber);
                        else
                            Toast.makeText(getContext(), Sydalio.getString(getResources(), R.string.no_available_contact_number), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(Throwable t) {
                        Util.hideProgressDialog();
                        showAlert(t.getMessage());
                    }
                });
                break;

        }

    }
}
