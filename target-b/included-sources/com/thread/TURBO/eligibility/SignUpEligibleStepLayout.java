package com.thread.TURBO.eligibility;

import applogger.AppLogger;
import applogger.LogTags;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsEvent;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.events.Events;
import com.thread.TURBO.model.StudyModel;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.ActivityCallback;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

/**
 * Step shown when eligibility passes. The hosting context must implement ActivityCallback, because
 * the continue button depends on it.
 */
public class SignUpEligibleStepLayout extends RelativeLayout implements StepLayout {

    private Step step;
    private StepResult stepResult;
    private StepCallbacks stepCallbacks;
    private ActivityCallback callback;

    public SignUpEligibleStepLayout(Context context) {
        super(context);
    }

    public SignUpEligibleStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SignUpEligibleStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * The layout must be inflated before findViewById can find the button. The analytics event is
     * recorded each time the step is initialized.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.step_layout_eligible, this, true);

        logEligibilityEvent();

        Button consentBtn = findViewById(R.id.consentBtn);
        consentBtn.setOnClickListener(this::onContinueClicked);

        AppLogger.info(LogTags.ELIGIBILITY, "Participant passed the eligibility");
        // Setup security settings
        setFilterTouchesWhenObscured(true);
    }


    private void onContinueClicked(View v) {
        proceedToSignUp();
    }

    /**
     * Multiple consents are checked only when consent is enabled; every other path goes to sign-up
     * with the same request code.
     */
    private void proceedToSignUp() {
        StudyModel studyModel = (StudyModel) MainApp.storageComponents.getResourceProvider().getAboutResource().create(this.getContext());
        if (studyModel.isConsentEnabled()) {
            if (MainApp.storageComponents.getResourceProvider().hasMultipleConsents(getContext())) {
                callback.startMultipleConsentActivity();
            } else {
                callback.starSignUpActivity(21473);
            }
        } else {
            callback.starSignUpActivity(21473);
        }
    }

    /**
     * Session duration is read for the SCREENING subcategory and cast to double, as the metric
     * requires.
     */
    private void logEligibilityEvent(){

        AnalyticsEvent event = MainApp.appComponents
                .analyticsManager(this.getContext())
                .getPinpointManager()
                .getAnalyticsClient()
                .createEvent(Events.Event.ELIGIBILITY_PASSED.name())
                .withAttribute("CATEGORY", Events.Category.ON_BOARDING.name())
                .withAttribute("SUB_CATEGORY", Events.SubCategory.SCREENING.name())
                .withMetric("SESSION_DURATION", (double) MainApp.appComponents.getScheduleManager().getDuration(Events.SubCategory.SCREENING.name()));
        MainApp.appComponents
                .analyticsManager(this.getContext())
                .recordEvent(event);
    }

    // StepLayout lifecycle methods
    @Override
    public View getLayout() {
        return this;
    }


    @Override
    public void initialize(Step step, StepResult result) {
       this.step = step;
        this.stepResult = result;
        // If the context is not an ActivityCallback, callback stays null.
        if (getContext() instanceof ActivityCallback) {
            this.callback = (ActivityCallback) getContext();
        }
        initViews();

    }

    @Override
    public boolean isBackEventConsumed() {
        // Requires setCallbacks first. Saves the step with -1 and no result, then returns false so
        // the host still handles back.
        stepCallbacks.onSaveStep(-1, step, null);
        return false;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        stepCallbacks = callbacks;
    }
}
