/*
 * Step screen shown when a participant fails eligibility screening. initialize() stores the step,
 * inflates the layout, records an ELIGIBILITY_FAILED analytics event and wires two buttons. The
 * share button opens a mail composer with a preset subject, and the done button posts a
 * MessageEvent on the default EventBus. A back press posts the same message, so subscribers get
 * one identical signal whether the user taps done or goes back.
 */
package com.thread.TURBO.eligibility;

import applogger.AppLogger;
import applogger.LogTags;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsEvent;
import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.events.Events;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

import org.greenrobot.eventbus.EventBus;

import app.events.MessageEvent;

public class SignUpIneligibleStepLayout extends LinearLayout implements StepLayout {

    private Step step;
    private StepCallbacks stepCallbacks;
    private Context context;

    public SignUpIneligibleStepLayout(Context context) {
        this(context, null);
    }

    public SignUpIneligibleStepLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so each instance is vertical and keeps the context it was built
     * with for starting the mail activity.
     */
    public SignUpIneligibleStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        this.context = context;
    }

    private void initViews() {
        // Attaches the inflated views to this vertical layout, so the buttons below can be found
        // by id.
        LayoutInflater.from(getContext()).inflate(R.layout.step_layout_ineligible, this, true);

        logIneligibilityEvent();

        Button shareBtn = findViewById(R.id.shareBtn);
        shareBtn.setOnClickListener(this::onShareClicked);

        Button doneBtn = findViewById(R.id.doneBtn);
        doneBtn.setOnClickListener(SignUpIneligibleStepLayout::onDoneClicked);
        AppLogger.info(LogTags.ELIGIBILITY, "Participant did not pass the eligibility");
        setFilterTouchesWhenObscured(true);
    }

    private void onShareClicked(View v) {
        // The subject text comes from Sydalio.getString on this view's resources.
        String surveyLink = Sydalio.getString(getResources(), R.string.share_email_subject);

        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        // Builds a mailto URI with no recipient and an empty body, so the mail app opens with only
        // the subject filled in.
        intent.setData(Uri.parse("mailto:?subject=" + surveyLink + "&body="));
        // Starts the activity through the context stored at construction. Any app that handles
        // mailto links with ACTION_VIEW can take it.
        context.startActivity(intent);
    }

    /**
     * Static because it uses no instance state. The message text matches the back-press event, so
     * both exits look the same to subscribers.
     */
    private static void onDoneClicked(View v) {
        MessageEvent messageEvent = new MessageEvent("Participant did not pass the eligibility");
        EventBus.getDefault().post(messageEvent);
    }

    /**
     * Mirrors the eligible screen's event with the failed event name and the same category,
     * sub-category and screening-duration metric.
     */
    private void logIneligibilityEvent(){
        AnalyticsEvent event = MainApp.appComponents
                .analyticsManager(this.getContext())
                .getPinpointManager()
                .getAnalyticsClient()
                .createEvent(Events.Event.ELIGIBILITY_FAILED.name())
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
        initViews();
    }

    @Override
    public boolean isBackEventConsumed() {
        // Back from this screen is treated like tapping done: the same message goes to EventBus
        // subscribers.
        MessageEvent messageEvent = new MessageEvent("Participant did not pass the eligibility");
        EventBus.getDefault().post(messageEvent);
        // Returning false leaves the back press for the host to handle after the event is posted.
        return false;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        stepCallbacks = callbacks;
    }
}
