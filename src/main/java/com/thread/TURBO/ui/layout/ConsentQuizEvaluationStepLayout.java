/*
 * Shows the outcome of a consent quiz as one step screen. initialize stores the step and a result,
 * creating an empty result when none is given, then inflates and fills the views. Whether the quiz
 * passed picks the icon, the heading, the summary text and which analytics event is recorded once
 * per build. Next and Back both hand the same unchanged step and result to the callbacks, so
 * setCallbacks must run before the user can press either.
 */
package com.thread.TURBO.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsEvent;
import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.events.Events;
import com.thread.TURBO.ui.LanguageConfirmationActivity;
import com.thread.widget.DocumentSubmitBar;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.utils.ResUtils;

public class ConsentQuizEvaluationStepLayout extends RelativeLayout implements StepLayout {

    /**
     * Cast from the generic Step given to initialize; any other step type fails there with a
     * ClassCastException.
     */
    private ConsentQuizEvaluationStep step;
    private StepResult<Boolean> result;
    /**
     * Stays null until setCallbacks is called, and both the Next and Back handlers dereference it.
     */
    private StepCallbacks callbacks;

    public ConsentQuizEvaluationStepLayout(Context context) {
        super(context);
    }

    public ConsentQuizEvaluationStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConsentQuizEvaluationStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = (ConsentQuizEvaluationStep) step;
        // Falls back to a fresh result tied to this step, so the callbacks never receive a null
        // result.
        this.result = result != null ? result : new StepResult<>(step);
        buildLayout();
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public boolean isBackEventConsumed() {
        // Saves with the previous-step action and then returns false, so the back press is not
        // reported as consumed and the host still handles it.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, result);

        return false;
    }

    private void buildLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Attaching to this view makes it the parent of the inflated content, which is why
        // getLayout can simply return this.
        inflater.inflate(R.layout.layout_consent_evaluation, this, true);

        TextView title = (TextView) findViewById(R.id.title);
        Sydalio.setText(title, step.getTitle());

        ImageView imageView = (ImageView) findViewById(R.id.rss_quiz_eval_image);
        TextView evalTitle = (TextView) findViewById(R.id.rss_quiz_eval_title);
        TextView evalSummary = (TextView) findViewById(R.id.rss_quiz_eval_summary);

        DocumentSubmitBar submitBar = (DocumentSubmitBar) findViewById(R.id.evaluationSubmitBar);
        // Both dividers are hidden and only the Next button is shown and enabled, so Next is the
        // single way forward from this screen.
        submitBar.hideDivider();
        submitBar.hideTopDivider();
        submitBar.setNextButtonVisible();
        submitBar.setNextActionViewEnabled(true);
        submitBar.setNextButtonTitle(Sydalio.getString(getResources(), R.string.next));
        submitBar.getNextActionView().setOnClickListener(this::onNextClicked);


        // The failed branch shows the incorrect icon, the try-again heading and the quiz failure
        // message; the passed branch mirrors it with the success resources.
        if (!step.isQuizPassed()) {
            // The quiz supplies the icon as a name, which is resolved to a drawable id against
            // this context.
            int id = ResUtils.getDrawableResourceId(getContext(), step.getQuiz().getIncorrectIcon());
            imageView.setImageResource(id);

            Sydalio.setText(evalTitle, Sydalio.getString(getResources(), R.string.rsb_quiz_evaluation_try_again));

            String failureMessage = step.getQuiz().getFailureMessage();

            // Prefer the translated message when translations are enabled
            Sydalio.setText(evalSummary, LanguageConfirmationActivity.isLanguageConfirmed() ? Sydalio.getString("failure_message", step.getQuiz().getFailureMessage()) : failureMessage);
            recordQuizEvent(Events.Event.CONSENT_QUIZ_FAILED.name());
        } else {
            int id = ResUtils.getDrawableResourceId(getContext(), step.getQuiz().getCorrectIcon());
            imageView.setImageResource(id);

            evalTitle.setVisibility(GONE);

            Sydalio.setText(evalTitle, Sydalio.getString(getResources(), R.string.rsb_quiz_evaluation_great_job));

            String successMessage = step.getQuiz().getSuccessMessage();

            Sydalio.setText(evalSummary, LanguageConfirmationActivity.isLanguageConfirmed() ? Sydalio.getString("success_message", step.getQuiz().getSuccessMessage()) : successMessage);
            recordQuizEvent(Events.Event.CONSENT_QUIZ_PASSED.name());
        }
    }

    private void onNextClicked(View v) {
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
    }

    private void recordQuizEvent(String eventName) {
        // Built as a single chain: the event is tagged with the onboarding category and the
        // consent sub-category, and its session metric is the schedule manager's duration for the
        // CONSENT_QUIZ key, cast to double.
        AnalyticsEvent event = MainApp.appComponents.analyticsManager(getContext()).getPinpointManager().getAnalyticsClient().createEvent(eventName)
                .withAttribute("CATEGORY", Events.Category.ON_BOARDING.name())
                .withAttribute("SUB_CATEGORY", Events.SubCategory.CONSENT.name())
                .withMetric("SESSION_DURATION", (double) MainApp.appComponents.getScheduleManager().getDuration("CONSENT_QUIZ"));
        // Recording goes through the analytics manager rather than the analytics client that
        // created the event.
        MainApp.appComponents.analyticsManager(getContext()).recordEvent(event);
    }
}
