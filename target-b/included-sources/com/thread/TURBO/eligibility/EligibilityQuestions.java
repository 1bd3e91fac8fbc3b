package com.thread.TURBO.eligibility;

import android.content.Context;

import com.thread.TURBO.model.EligibilityModel;

import org.talberia.backbone.ResourcePathManager;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;

import java.util.Collections;
import java.util.List;

/**
 * The study's eligibility questions (its eligibility.json): the sign-up step that asks them and
 * the check of the answers against each question's expected answer.
 */
public class EligibilityQuestions {

    private EligibilityModel model;

    /**
     * Reads the study's questions and gives the step that asks them.
     */
    public Step createStep(Context context) {
        model = new ResourcePathManager.Resource(ResourcePathManager.TYPE_JSON, null, "eligibility",
                EligibilityModel.class).create(context);
        Step step = new Step("EligibilityQuestionsStep");
        step.setStepLayoutClass(EligibilityQuestionsStepLayout.class);
        return step;
    }

    /**
     * The questions last read by createStep; none when the study has none.
     */
    List<EligibilityModel.StudyEligibilityQuestions> questions() {
        return model == null || model.studyEligibilityQuestions == null
                ? Collections.emptyList() : model.studyEligibilityQuestions;
    }

    /**
     * Eligible when every question was answered with its expected answer, or with one of its
     * expected answers when it lists several. A study without questions lets everyone through.
     */
    public boolean isEligible(StepResult result) {
        if (model == null || model.studyEligibilityQuestions == null) {
            return true;
        }
        for (EligibilityModel.StudyEligibilityQuestions question : model.studyEligibilityQuestions) {
            Object answer = result.getResultForIdentifier(question.id);
            if (!(answer instanceof Number) || !isExpected(question, ((Number) answer).intValue())) {
                return false;
            }
        }
        return true;
    }

    private static boolean isExpected(EligibilityModel.StudyEligibilityQuestions question, int answer) {
        if (question.expectedAnswers != null && question.expectedAnswers.length > 0) {
            for (int expected : question.expectedAnswers) {
                if (expected == answer) {
                    return true;
                }
            }
            return false;
        }
        return answer == question.expectedAnswer;
    }
}
