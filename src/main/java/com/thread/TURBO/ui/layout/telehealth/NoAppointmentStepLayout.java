/*
 * Tells the participant no appointment is available, sets a title asking them to contact the site,
 * and offers a call-now link when a contact number comes back. On initialize it fetches the
 * contact as raw response text; a non-empty value shows the link and an empty one hides it. The
 * link opens the dialer with that text, and both the done button and the back key return to the
 * previous step.
 */
package com.thread.TURBO.ui.layout.telehealth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.repositories.TeleHealthRepository;
import com.thread.TURBO.utils.PhoneUtils;
import com.thread.TURBO.utils.Util;

import java.io.IOException;

import app.network.ApiCallback;

import okhttp3.ResponseBody;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

/**
 * Silences the lint warning about using R.id values as switch case labels in onClick.
 */
@SuppressLint("NonConstantResourceId")
public class NoAppointmentStepLayout extends RelativeLayout implements StepLayout, View.OnClickListener {


    private Step step;
    private StepResult stepResult;
    private StepCallbacks callbacks;
    private TeleHealthRepository telehealthRepository;
    private TextView pleaseContactText;
    private TextView callNowText;
    /**
     * Null until the contact request succeeds, then the response text, or an empty string if
     * reading it failed; onClick uses it to choose between dialing and a toast.
     */
    private String physicianContact;
    private Context context;

    public NoAppointmentStepLayout(Context context) {
        super(context);
        this.context = context;
    }

    public NoAppointmentStepLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
    }

    public NoAppointmentStepLayout(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.context = context;
    }

    @Override
    public View getLayout() {
        return this;
    }

    /**
     * The progress dialog is not cancelable and each of the three callbacks hides it. Failure and
     * error change nothing else, leaving physicianContact and the link's visibility as they were.
     */
    public void getStudyPhysicianContactDetail() {
        Util.showProgressDialog(getContext(), Sydalio.getString(getResources(), R.string.progress_message), false);
        telehealthRepository.getVisitData(new ApiCallback<ResponseBody>() {
            @Override
            public void onFailure(CharSequence response) {
                Util.hideProgressDialog();
            }

            @Override
            public void onSuccess(ResponseBody responseBody) {
                Util.hideProgressDialog();
                try {
                    // The whole body is read and decoded with the platform default charset, and
                    // the text is used as-is as the phone number.
                    physicianContact = new String(responseBody.bytes());
                } catch (IOException iOException) {
                    iOException.printStackTrace();
                    physicianContact = "";
                }
                // The title text is the same in both branches; only the call-now link's visibility
                // depends on whether a number came back.
                if (!physicianContact.isEmpty()) {
                    Sydalio.setText(pleaseContactText, Sydalio.getString(getResources(), R.string.please_contact_site_title));
                    callNowText.setVisibility(View.VISIBLE);
                } else {
                    Sydalio.setText(pleaseContactText, Sydalio.getString(getResources(), R.string.please_contact_site_title));
                    callNowText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e) {
                Util.hideProgressDialog();
            }
        });
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        stepResult = result == null ? new StepResult(step) : result;
        LayoutInflater.from(getContext()).inflate(R.layout.layout_telehealthnoappointmentstep, this, true);
        Button doneButton = findViewById(R.id.doneBtn);
        pleaseContactText = findViewById(R.id.pleasecontactTV);
        callNowText = findViewById(R.id.callnowTV);
        telehealthRepository = MainApp.repositoryProvider.getTaskRepo();
        callNowText.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        // Runs after the views and listeners are set, since the success callback writes to
        // pleaseContactText and callNowText.
        getStudyPhysicianContactDetail();
        setFilterTouchesWhenObscured(true);
    }

    @Override
    public boolean isBackEventConsumed() {
        // Goes back with a null result yet returns false, reporting the key as not consumed.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.callnowTV:
                // An empty number shows a toast instead of opening the dialer.
                if (!physicianContact.isEmpty()) {
                    PhoneUtils.openDialer(context, physicianContact);
                } else {
                    Toast.makeText(context,Sydalio.getString(getResources(), R.string.no_available_contact_number) , Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.doneBtn:
                // Done returns to the previous step passing this step's result, while back passes
                // null.
                callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, stepResult);
                break;
        }
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
