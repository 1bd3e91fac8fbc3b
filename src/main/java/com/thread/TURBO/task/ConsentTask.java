/*
 * Drives a consent quiz inside an ordered sequence of steps by overriding forward navigation. When
 * the step after a question is the evaluation step, it walks the quiz's question steps from the
 * first one, counts false results as wrong answers, gathers per-question analytics into a fresh
 * model, uploads them, and gives the count to the evaluation step. When leaving a failed
 * evaluation, it erases the stored quiz results and sends the user back to either the task's first
 * step or the quiz's first question, depending on the evaluation step's restart setting. The
 * helpers walk the steps through the superclass order, so they never re-enter this override.
 */
package com.thread.TURBO.task;

import applogger.AppLogger;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.model.ConsentQuizModel;
import com.thread.TURBO.model.OnBoardingData;
import com.thread.TURBO.model.QuizAnalyticsModel;
import com.thread.TURBO.ui.layout.ConsentQuizEvaluationStep;
import com.thread.TURBO.ui.layout.ConsentQuizQuestionStep;

import java.util.ArrayList;
import java.util.List;

import org.talberia.backbone.DataResponse;
import org.talberia.backbone.model.Choice;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.OrderedTask;
import org.talberia.backbone.utils.ObservableUtils;

public class ConsentTask extends OrderedTask {
    /**
     * Rebuilt each time a question step leads into an evaluation step; recordAnswers appends to
     * its onBoardingData list, so that list must exist before the walk starts.
     */
    private QuizAnalyticsModel quizAnalyticsModel;

    /**
     * Sets stored results to null from the given step onward: each consecutive question step and
     * the evaluation step after them. Recursion stops at the evaluation step or at any other step
     * type. Walking with super.getStepAfterStep keeps the quiz logic in the override from firing
     * during the walk.
     */
    private void clearQuizResults(TaskResult taskResult, Step step) {
        if (step != null) {
            boolean isQuestionStep = step instanceof ConsentQuizQuestionStep;
            boolean isEvaluationStep = step instanceof ConsentQuizEvaluationStep;
            if (isQuestionStep || isEvaluationStep) {
                taskResult.setStepResultForStepIdentifier(step.getIdentifier(), null);
                if (isQuestionStep) {
                    clearQuizResults(taskResult, super.getStepAfterStep(step, taskResult));
                }
            }
        }
    }

    // Counts wrong answers from this step on, collecting analytics data, and uploads it at the end
    private int recordAnswers(TaskResult taskResult, Step step, int i) {
        // The walk ends at the first step that is not a question or has no stored result, and only
        // then is the collected data uploaded, once per walk.
        if (step != null && (step instanceof ConsentQuizQuestionStep)) {
            StepResult stepResult = taskResult.getStepResult(step.getIdentifier());
            if (stepResult != null) {
                ConsentQuizModel.QuizQuestion question = ((ConsentQuizQuestionStep) step).getQuestion();
                // Instruction steps add no analytics entry but still count toward the tally below.
                // For other questions, the selected choice is read from the step result under a
                // key made of SELECTED_CHOICE_ followed by the question identifier.
                if (!question.getType().equalsIgnoreCase("instruction")) {
                    Choice choice = (Choice) taskResult.getStepResult(step.getIdentifier()).getResultForIdentifier("SELECTED_CHOICE_" + question.getIdentifier());
                    OnBoardingData onBoardingData = new OnBoardingData(question.getIdentifier(), question.getType(), "econsent", question.getPrompt(), choice.getText(), step.getDisplayQuestionTitle(), choice.getDisplayText());
                    this.quizAnalyticsModel.onBoardingData.add(onBoardingData);
                }
                // The step result is read as a Boolean and each false adds one, so results true,
                // false, false across three questions give a count of 2.
                boolean booleanValue = ((Boolean) stepResult.getResult()).booleanValue();
                // Uses the superclass order directly, because the override would rebuild the
                // analytics model and restart the count.
                Step stepAfterStep = super.getStepAfterStep(step, taskResult);
                int nextCount = i;
                if (!booleanValue) {
                    nextCount = i + 1;
                }
                return recordAnswers(taskResult, stepAfterStep, nextCount);
            }
        }
        List<OnBoardingData> list = quizAnalyticsModel.onBoardingData;
        if (list != null && list.size() > 0) {
            uploadAnalytics();
        }
        return i;
    }

    /**
     * Sends the model asynchronously; a response reporting failure and an error raised by the call
     * are both written to the log.
     */
    private void uploadAnalytics() {
        ConsentTask consentTask = this;
        MainApp.storageComponents.getApiClient().submitQuizAnalytics(quizAnalyticsModel).compose(ObservableUtils.applyDefault())
                .subscribe(dataResponse -> checkUploadResponse(dataResponse), throwable -> consentTask.logError(throwable));
    }

    private static void checkUploadResponse(DataResponse dataResponse) throws Exception {
        if (!dataResponse.isSuccess()) {
            AppLogger.errorClassThrowable(ConsentTask.class, new Exception("Quiz analytics upload was not successful"));
        }
    }

    private void logError(Throwable throwable) throws Exception {
        AppLogger.errorClassThrowable(getClass(), throwable);
    }

    @Override
    public Step getStepAfterStep(Step step, TaskResult taskResult) {
        if (step != null) {
            if (step instanceof ConsentQuizQuestionStep) {
                Step stepAfterStep = super.getStepAfterStep(step, taskResult);
                if (stepAfterStep instanceof ConsentQuizEvaluationStep) {
                    ConsentQuizEvaluationStep consentQuizEvaluationStep = (ConsentQuizEvaluationStep) stepAfterStep;
                    // The walk begins at the quiz's first question, found by identifier, so every
                    // answered question is counted and not only the one just left.
                    ConsentQuizQuestionStep consentQuizQuestionStep = (ConsentQuizQuestionStep) getStepWithIdentifier(consentQuizEvaluationStep.getQuiz().getQuestions().get(0).getIdentifier());
                    this.quizAnalyticsModel = new QuizAnalyticsModel();
                    this.quizAnalyticsModel.onBoardingData = new ArrayList<>();
                    consentQuizEvaluationStep.setIncorrectAnswers(recordAnswers(taskResult, consentQuizQuestionStep, 0));
                    return consentQuizEvaluationStep;
                }
            } else if (step instanceof ConsentQuizEvaluationStep) {
                ConsentQuizEvaluationStep evaluationStep = (ConsentQuizEvaluationStep) step;
                // A failed quiz clears the answers before navigating back, so the questions start
                // unanswered on the retry.
                if (!evaluationStep.isQuizPassed()) {
                    Step stepWithIdentifier = getStepWithIdentifier(evaluationStep.getQuiz().getQuestions().get(0).getIdentifier());
                    clearQuizResults(taskResult, stepWithIdentifier);
                    if (evaluationStep.isRestartFromBeginning()) {
                        // Retry mode 0 is set when restarting from the task's first step, and mode
                        // 1 when returning to the quiz's first question.
                        evaluationStep.setRetryMode(0);
                        return getSteps().get(0);
                    }
                    evaluationStep.setRetryMode(1);
                    return stepWithIdentifier;
                }
            }
        }
        // Every other case, including a question followed by another question and a passed
        // evaluation, uses the superclass order.
        return super.getStepAfterStep(step, taskResult);
    }
}
