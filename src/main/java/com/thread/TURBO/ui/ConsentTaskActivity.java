/*
 * Runs a consent task chosen by id. newIntent stores the id under
 * "ConsentTaskActivity.ExtraTaskId"; onCreate loads the task from the task provider, and either
 * starts a new TaskResult or restores the saved result and current step. Data authentication is
 * skipped when no pin code is set. Before each step is shown, the up arrow is set for that step,
 * and visual consent sections are translated when the language is confirmed.
 */
package com.thread.TURBO.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.ui.layout.ConsentQuizEvaluationStep;
import com.thread.TURBO.ui.layout.ConsentVisualStep;

import java.util.Date;

import org.talberia.backbone.model.ConsentSection;
import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.Task;
import org.talberia.backbone.ui.ViewTaskActivity;

/**
 * <h1>Consent Task Activity</h1>
 * <p>This class is responsible for displaying the consent steps. </p>
 */
public class ConsentTaskActivity extends ViewTaskActivity{

    public static Intent newIntent(Context context, String taskId) {
        Intent intent = new Intent(context, ConsentTaskActivity.class);
        intent.putExtra("ConsentTaskActivity.ExtraTaskId", taskId);
        return intent;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a fresh start the result is new and its start date is the moment the screen opens.
        if(savedInstanceState == null) {
            // The id is a String, which is Serializable, so this check just tests whether the
            // extra is present before it is read.
            if(getIntent() != null && getIntent().getSerializableExtra("ConsentTaskActivity.ExtraTaskId") != null) {
                String taskId = getIntent().getStringExtra("ConsentTaskActivity.ExtraTaskId");
                task = MainApp.appComponents.getTaskProvider().getTask(taskId);
                taskResult = new TaskResult(task.getIdentifier());
                taskResult.setStartDate(new Date());
            }
        } else {
            // On recreation the saved state must hold the id key; the id itself is read from the
            // launching intent, which the activity keeps across recreation.
            if(savedInstanceState.getSerializable("ConsentTaskActivity.ExtraTaskId") != null) {
                String taskId = getIntent().getStringExtra("ConsentTaskActivity.ExtraTaskId");
                task = MainApp.appComponents.getTaskProvider().getTask(taskId);
                // The result and the step are read back from the ViewTaskActivity keys, so the
                // user resumes at the same step with the answers given so far.
                taskResult = (TaskResult) savedInstanceState
                        .getSerializable("ViewTaskActivity.ExtraTaskResult");
                currentStep = (Step) savedInstanceState.getSerializable("ViewTaskActivity.ExtraStep");
            }
        }
    }

    @Override
    public void onDataAuth() {
        // Authenticate only when a pin code is set, otherwise the data is ready right away
        if (MainApp.storageComponents.getStorageAccess().hasPinCode(this)) {
            super.onDataAuth();
        } else {
            onDataReady();
        }
    }

    /**
     * Updates the action bar for the step and localizes consent sections when translation is enabled.
     * @param step The step to display
     */
    @Override
    protected void showStep(Step step) {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // A quiz evaluation step hides the up arrow; every other step shows it.
            if(step instanceof ConsentQuizEvaluationStep){
                actionBar.setDisplayHomeAsUpEnabled(false);
            }else if(step instanceof ConsentVisualStep){
                ConsentVisualStep htmlIntroStep = (ConsentVisualStep)step;
                ConsentSection consentSection = htmlIntroStep.getSection();
                if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                    // The untranslated title is kept before it is replaced and is stored as the
                    // display question body, so both forms remain on the section.
                    String title = consentSection.getTitle();
                    // Translations are looked up by section id plus a suffix, e.g. a section with
                    // id "intro" uses "intro_sectionTitle", and fall back to the current text when
                    // no translation exists.
                    String sectionTitle = Sydalio.getString(consentSection.getSectionId() + "_sectionTitle", consentSection.getTitle());
                    String sectionSummary = Sydalio.getString(consentSection.getSectionId() + "_sectionSummary", consentSection.getSummary());
                    // All sections share the key "rsb_consent_learn_more" for the learn-more
                    // button title.
                    String customLearnMoreButtonTitle = Sydalio.getString("rsb_consent_learn_more", consentSection.getCustomLearnMoreButtonTitle());

                    htmlIntroStep.getSection().setTitle(sectionTitle);
                    htmlIntroStep.getSection().setDisplayQuestionBody(title);
                    htmlIntroStep.getSection().setSummary(sectionSummary);
                    htmlIntroStep.getSection().setCustomLearnMoreButtonTitle(customLearnMoreButtonTitle);
                }
                actionBar.setDisplayHomeAsUpEnabled(true);
            }else{
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
        // The parent is called after the action bar and section text are set, so the step is drawn
        // with the updated values.
        super.showStep(step);
    }
}
