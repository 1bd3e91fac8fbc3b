/*
 * Turns a survey model into a navigable task and decides, answer by answer, which step comes next
 * or before. The constructor walks the model's elements once and builds up to two Step objects per
 * active element. It fills the steps map, the ordered identifier list and the rule maps that later
 * branching reads. Navigation runs through getStepAfterStep and getStepBeforeStep.
 * getStepAfterStep evaluates plain skip rules or multi-select recursive rules, prunes the branched
 * identifier list and clears results of skipped steps; getStepBeforeStep unwinds the history.
 * Forward and backward calls must stay paired, because each forward call pushes one entry onto
 * stepsQueue and one onto recursiveBranchingStack, and each backward call pops them.
 */
package com.thread.TURBO.task;

import applogger.AppLogger;
import applogger.LogTags;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import app.session.PrefKeys;
import app.session.PreferenceCache;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.dailysummary.CompletionSummary;
import com.thread.TURBO.helper.AdvanceBranchingHelper;
import com.thread.TURBO.helper.BranchingData;
import com.thread.TURBO.model.StudyModel;
import com.thread.TURBO.model.TaskModel;
import com.thread.TURBO.task_schedule.TaskSchedule;
import com.thread.TURBO.ui.LanguageConfirmationActivity;
import com.thread.TURBO.ui.layout.DisplayNameStep;
import com.thread.TURBO.ui.layout.audioCapture.AudioAnswerFormat;
import com.thread.TURBO.ui.layout.audioCapture.AudioCaptureStep;
import com.thread.TURBO.ui.layout.dailysummary.DailySummaryStep;
import com.thread.TURBO.ui.layout.gpskinsurvey.GpskinStep;
import com.thread.TURBO.ui.layout.imagecapturesurvey.ImageCaptureStep;
import com.thread.TURBO.ui.layout.imagecapturesurvey.ImageInstructionStep;
import com.thread.TURBO.ui.layout.medicationselector.MedicationSelectorStep;
import com.thread.TURBO.ui.layout.spirometer.ThankYouStep;
import com.thread.TURBO.ui.layout.videoCapture.VideoAnswerFormat;
import com.thread.TURBO.ui.layout.videoCapture.VideoCaptureStep;
import com.thread.TURBO.ui.layout.wongbaker.WongBakerStep;
import com.thread.TURBO.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import org.talberia.backbone.answerformat.AnswerFormat;
import org.talberia.backbone.answerformat.ChoiceAnswerFormat;
import org.talberia.backbone.answerformat.DateAnswerFormat;
import org.talberia.backbone.answerformat.DecimalAnswerFormat;
import org.talberia.backbone.answerformat.DurationAnswerFormat;
import org.talberia.backbone.answerformat.EmailAnswerFormat;
import org.talberia.backbone.answerformat.GpSkinAnswerFormat;
import org.talberia.backbone.answerformat.ImageAnswerFormat;
import org.talberia.backbone.answerformat.ImageCaptureAnswerFormat;
import org.talberia.backbone.answerformat.InstructionAnswerFormat;
import org.talberia.backbone.answerformat.IntegerAnswerFormat;
import org.talberia.backbone.answerformat.MedicationSelectorAnswerFormat;
import org.talberia.backbone.answerformat.ScaleAnswerFormat;
import org.talberia.backbone.answerformat.TextAnswerFormat;
import org.talberia.backbone.answerformat.UnknownAnswerFormat;
import org.talberia.backbone.answerformat.ValuePickerAnswerFormat;
import org.talberia.backbone.answerformat.WongBakerAnswerFormat;
import org.talberia.backbone.model.Choice;
import org.talberia.backbone.model.Option;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.InstructionStep;
import org.talberia.backbone.step.QuestionStep;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.step.VASInstructionStep;
import org.talberia.backbone.task.Task;
import org.talberia.backbone.utils.ViewUtils;

/**
 * Builds a TalbeRia task from a TaskModel. It keeps the full step order in
 * staticStepIdentifiers and the current branched path in dynamicStepIdentifiers. The constructor
 * translates and rewrites fields of the model in place.
 */
public class SurveyTask extends Task {
    public static int sharedIndex = 0;
    public static int sharedCount = 0;
    public static String revisionId;
    public static String activityId;
    /**
     * Untranslated task name; getTitleForStep returns it directly, or passes it alongside the
     * title key when a language is confirmed.
     */
    private final String taskmodelName;
    /**
     * Every built step keyed by identifier, including generated ones such as an image instruction
     * step (capture identifier plus "1") and a VAS instruction step; navigation turns identifiers
     * back into steps only through this map.
     */
    private final HashMap<String, Step> steps;
    /**
     * Skip rules keyed by the identifier of the step they leave. A value may be a null list when
     * the model had no rules; getStepAfterStep treats null and empty the same way, as no rules.
     */
    private final HashMap<String, List<TaskModel.RuleModel>> rules;
    /**
     * Multi-select branching data, filled only by createAnswerFormat for MultiChoice and Image
     * questions whose constraints enable advance branching and carry recursive rules.
     */
    private final Map<String, BranchingData> recursiveRules;
    /**
     * Advance-branching flag of Integer and Decimal questions; getStepAfterStep reads it to decide
     * whether a numeric step's rules are evaluated against the answer.
     */
    private final Map<String, Boolean> stepModelMap;
    /**
     * Loop end question per branching step; getStepAfterStep appends it to the recursive path so
     * the loop returns there after the selected branches.
     */
    private final Map<String, String> endQuesMap;

    /**
     * Full step order as built, plus any steps prepended by addDisplayNameStep or
     * addDailySummaryStep. Navigation never removes from it; progress, forward or backward checks
     * and result clearing all index into this list, not the pruned one.
     */
    private final List<String> staticStepIdentifiers;
    public final boolean isShowProgress;
    public final String showProgressType;
    /**
     * Denominator for step numbering and percentage progress; it comes from the model and is not
     * recounted from the built steps.
     */
    private final int stepCount;
    /**
     * constraints.type of each active element that has constraints, recorded before the type
     * switch, so even a Location question that produces no step gets an entry. resolveBranchTarget
     * and AdvanceBranchingHelper look types up here.
     */
    private final Map<String, String> surveyTypeByIdentifier;
    public boolean newLayout, prePopulationEnabled, allowSaveProgress, showDailySummary;
    /**
     * History of identifiers left by forward moves; the first entry is null, pushed when the task
     * starts. getStepBeforeStep pops it to find the step to return to.
     */
    Stack<String> stepsQueue;
    /**
     * The step order currently in effect: staticStepIdentifiers minus the steps a branch jumped
     * over. It is rebuilt around the current step on every forward and backward move.
     */
    private List<String> dynamicStepIdentifiers;
    /**
     * Active multi-select branch path; while it is non-null and non-empty, steps without their own
     * rules move to its next entry instead of the adjacent step.
     */
    private ArrayList<String> recursiveBranchingSteps = null;
    /**
     * One saved path, or an empty list, per forward move, created lazily by the first
     * getStepAfterStep; popRecursiveBranching pops one per backward move to restore the path that
     * was active.
     */
    private Stack<ArrayList<String>> recursiveBranchingStack = null;

    /**
     * Requires taskModel.elements and study to be non-null. Dropdown, SurveyQuestion, VAS,
     * AudioRecording, VideoRecording and MedicationSelector elements must carry constraints,
     * because those branches read step.constraints without checking it first.
     */
    public SurveyTask(Context context, TaskModel taskModel, StudyModel study) {
        super(taskModel.identifier, study.activityAllowed);
        this.taskmodelName = taskModel.name;
        this.isShowProgress = taskModel.isShowProgress;
        this.showProgressType = taskModel.showProgressType;
        this.stepCount = taskModel.stepsCount;
        this.steps = new HashMap<>(taskModel.elements.size());
        this.rules = new HashMap<>();
        this.recursiveRules = new HashMap<>();
        this.stepModelMap = new HashMap<>();
        this.endQuesMap = new HashMap<>();
        this.stepsQueue = new Stack<>();
        this.staticStepIdentifiers = new ArrayList<>(taskModel.elements.size());
        this.surveyTypeByIdentifier = new HashMap<>();
        // These two static fields are overwritten by every new instance, so they hold the ids of
        // the most recently built task; getTitleForStep and the units lookup below read them.
        revisionId = taskModel.revisionId;
        activityId = taskModel.activityId;
        newLayout = taskModel.newLayout;
        prePopulationEnabled = taskModel.prePopulationEnabled;
        allowSaveProgress = taskModel.allowSaveProgress;
        // showDailySummary decides whether addDailySummaryStep adds anything; the other flags are
        // public and are only stored here.
        showDailySummary = taskModel.showDailySummary;
        // Built once per task, so every image capture and medication step of this task gets the
        // same suffix. HH is the 24-hour clock, so 02:05:09 and 14:05:09 on the same day give
        // different suffixes.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String dateString = simpleDateFormat.format(new Date());
        // Element order in the model becomes the order of staticStepIdentifiers, and so the
        // default navigation order.
        for (TaskModel.StepModel step : taskModel.elements) {
            // An inactive element gets no step, no rules and no type entry, so it is also left out
            // of the total reported by getProgressOfCurrentStep.
            if (step.inActive) {
                continue;
            }
            if (step.constraints != null) {
                this.surveyTypeByIdentifier.put(step.identifier, step.constraints.type);
            }
            // An element type that matches no case below is skipped without any log, so it
            // produces no step.
            switch (step.type) {
                case "Dropdown":
                case "SurveyQuestion":
                    // A Location question builds nothing here, though its type was already
                    // recorded above.
                    if (!step.constraints.type.equalsIgnoreCase("Location")) {
                        // The answer format is built before the prompt is translated;
                        // createAnswerFormat may translate labels or options on the model itself
                        // and fill stepModelMap, recursiveRules and endQuesMap.
                        AnswerFormat answerFormat = createAnswerFormat(context, step, taskModel.activityId, taskModel.revisionId);
                        if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                            // tempTitle keeps the untranslated prompt, which is later passed to
                            // QuestionStep as the formatted question text next to the translated
                            // prompt.
                            step.tempTitle = step.prompt;
                            applyLocalizedPrompt(step, taskModel.activityId, taskModel.revisionId);

                            // Numeric question types can have translated bounds, so min and max
                            // are read back from the string table and written into the model's
                            // constraints.
                            if (step.constraints.type.equalsIgnoreCase("Integer") || step.constraints.type.equalsIgnoreCase("Decimal") || step.constraints.type.equalsIgnoreCase("Scale") || step.constraints.type.equalsIgnoreCase("NumberScale") || step.constraints.type.equalsIgnoreCase("CustomScale")) {
                                String key;
                                // A bound whose integer part is -1 is left as it is; for example a
                                // min of -1.5 truncates to -1 and is skipped too.
                                if (step.constraints.minValue.intValue() != -1) {
                                    key = buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_minvalue";
                                    String minvalue = Sydalio.getString(key, "" + step.constraints.minValue);
                                    if ("Decimal".equalsIgnoreCase(step.constraints.type)) {
                                        // Everything but digits, dots and minus signs is stripped
                                        // before parsing, so a translated "-2.5 kg" becomes -2.5.
                                        minvalue = minvalue.replaceAll("[^\\d.-]", "");
                                        step.constraints.minValue = Float.parseFloat(minvalue);
                                    } else {
                                        minvalue = minvalue.replaceAll("[^\\d.-]", "");
                                        // Non-decimal types parse as double and then truncate, so
                                        // a translated "7.9" is stored as 7.0.
                                        step.constraints.minValue = (float) (int) (Double.parseDouble(minvalue)); /* truncated to a whole number */
                                    }
                                }
                                // Same handling as the minimum: the max key ends in "_maxvalue",
                                // and a bound whose integer part is -1 is skipped.
                                if (step.constraints.maxValue.intValue() != -1) {
                                    key = buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_maxvalue";
                                    String maxvalue = Sydalio.getString(key, "" + step.constraints.maxValue);

                                    if ("Decimal".equalsIgnoreCase(step.constraints.type)) {
                                        maxvalue = maxvalue.replaceAll("[^\\d.-]", "");
                                        step.constraints.maxValue = Float.parseFloat(maxvalue);
                                    } else {
                                        maxvalue = maxvalue.replaceAll("[^\\d.-]", "");
                                        step.constraints.maxValue = (float) (int) (Double.parseDouble(maxvalue)); /* truncated to a whole number */
                                    }
                                }
                            }
                        }
                        // On a phone, a VAS-style NumberScale question with scale labels enabled
                        // gets an extra instruction step placed just before it; on a tablet no
                        // extra step is built.
                        if(step.constraints.type.equals("NumberScale") && step.ipadEnabledForVASScaleLabels && step.constraints.scaleDisplayType.equals("VAS") && !ViewUtils.isTablet(context)){
                            // With revisionId "R" and step "q1" the identifier is
                            // "R_q1VASInstruction"; with no activityId it is "q1VASInstruction".
                            String instructionStepIndentifier = buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "VASInstruction";
                            String vasScaleDescription = step.vasScaleDescription;
                            // A non-empty phone-specific description replaces the general VAS
                            // description.
                            if(!TextUtils.isEmpty(step.vasScaleDescriptionPhone)){
                                vasScaleDescription = step.vasScaleDescriptionPhone;
                            }
                            // Java strings are immutable, so this step keeps the body with its
                            // list tags even though step.formattedBody is stripped afterwards.
                            VASInstructionStep instructionStep = new VASInstructionStep(instructionStepIndentifier,step.title, step.formattedBody,vasScaleDescription,new InstructionAnswerFormat());
                            instructionStep.setUseHtml(taskModel.useHTML);
                            if (!TextUtils.isEmpty(taskModel.copyrightText) && step.showCopyright) {
                                if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                                    instructionStep.setCopyrightText(Sydalio.getString((taskModel.identifier + "_copyrighttext"), taskModel.copyrightText));
                                } else {
                                    instructionStep.setCopyrightText(taskModel.copyrightText);
                                }
                            }
                            // Only the question step built below gets the body without list item
                            // tags; "<li>a</li>" becomes "a".
                            step.formattedBody = step.formattedBody.replaceAll("<li>","").replaceAll("</li>","");
                            steps.put(instructionStepIndentifier,instructionStep);
                            // The instruction identifier is added before the question's, so it
                            // comes first in the order. It also gets the question's rule list, so
                            // getStepAfterStep consults those rules when leaving the instruction
                            // step.
                            staticStepIdentifiers.add(instructionStepIndentifier);
                            rules.put(instructionStepIndentifier, step.constraints.rules);
                        }

                        // The prompt and body here are already translated when a language is
                        // confirmed; tempTitle carries the original prompt.
                        QuestionStep questionStep = new QuestionStep(step.identifier, /* identifier */
                                step.prompt, /* question */
                                step.formattedBody, /* description */
                                answerFormat, /* answerFormat */
                                step.tempTitle); /* formattedQuestionText */
                        // Only the first body image is shown.
                        if (step.bodyImages != null && step.bodyImages.size() > 0) {
                            questionStep.setImage(step.bodyImages.get(0).imageId);
                        }
                        if (!TextUtils.isEmpty(taskModel.copyrightText) && step.showCopyright) {
                            if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                                questionStep.setCopyrightText(Sydalio.getString((taskModel.identifier + "_copyrighttext"), taskModel.copyrightText));
                            } else {
                                questionStep.setCopyrightText(taskModel.copyrightText);
                            }
                        }
                        if (!TextUtils.isEmpty(taskModel.customFooterText)) {
                            if (taskModel.customFooter) {
                                if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                                    // The model's revisionId is replaced with activityId when
                                    // missing. The change stays on the model, so later elements in
                                    // this loop see it too, including the revision passed to
                                    // medication steps.
                                    if (taskModel.revisionId == null || taskModel.revisionId.equalsIgnoreCase(null)) {
                                        taskModel.revisionId = taskModel.activityId;
                                    }
                                    // Footer text is looked up under the revision key plus
                                    // "_customFooterText", shared by all steps of the task.
                                    questionStep.setcustomFooterText(Sydalio.getString((taskModel.revisionId + "_customFooterText"), taskModel.customFooterText));
                                } else {
                                    questionStep.setcustomFooterText(taskModel.customFooterText);
                                }
                            }
                        }
                        questionStep.setUseHtml(taskModel.useHTML);
                        // promptDetail goes in as the step's secondary text, separate from the
                        // prompt and the description.
                        questionStep.setText(step.promptDetail);
                        questionStep.setOptional(step.optional);
                        questionStep.setSequence(step.sequence);
                        questionStep.setHelpRequired(step.isHelpRequired);

                        if (step.isHelpRequired) {
                            if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                                questionStep.setHelpInformation(Sydalio.getString((buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_helpContent"), step.helpInformation));
                            } else {
                                questionStep.setHelpInformation(step.helpInformation);
                            }
                        }
                        if (step.addMessageEnabled) {
                            if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                                questionStep.setAddMessage(Sydalio.getString((buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_messageBody"), step.messageBody));
                            } else {
                                questionStep.setAddMessage(step.messageBody);
                            }
                            questionStep.setMessageEnabled(step.addMessageEnabled);
                        }
                        // The placeholder is built in stages: answer label units, then units put
                        // in front of them, then a range hint put in front of both. With units
                        // "kg", no label units and a range of 0 to 200, it becomes the range hint
                        // for 0 and 200, a space, then "kg ".
                        String unitAndrange = "";
                        if (step.constraints.hasAnswerlabelunits && !TextUtils.isEmpty(step.constraints.answerlabelunits)) {
                            unitAndrange = step.constraints.answerlabelunits;
                            if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                                // This key is built from taskModel.revisionId directly, not
                                // through buildLocalizationKey.
                                unitAndrange = Sydalio.getString((taskModel.revisionId + "_" + step.identifier + "_answerlabelunits"), step.constraints.answerlabelunits);
                            }
                        }
                        if (step.constraints.hasUnits && !TextUtils.isEmpty(step.units)) {
                            String units = step.units;
                            if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                                // activityId here is the static field, already set from
                                // taskModel.activityId at the top of the constructor, so this
                                // tests the model's activity id.
                                if (activityId != null) {
                                    units = Sydalio.getString((taskModel.revisionId+"_"+step.identifier + "_units"), step.units);
                                } else {
                                    units = Sydalio.getString((step.identifier + "_units"), step.units);
                                }

                            }
                            // Units come first, then a space, then any label units.
                            unitAndrange = units + " " + unitAndrange;
                        }
                        // The range hint is added only when the max's integer part is above zero
                        // and there is already unit text; a question without units gets no
                        // placeholder, even if it has a range.
                        if (step.constraints.hasMinMax) {
                            if (step.constraints.maxValue.intValue() > 0 && !TextUtils.isEmpty(unitAndrange)) {
                                if ("Decimal".equalsIgnoreCase(step.constraints.type)) {
                                    String minvalue;
                                    String maxvalue;
                                    // String.valueOf prints a whole float as "5.0", so whole
                                    // bounds are shown as "5" while 2.5 stays "2.5".
                                    if (String.valueOf(step.constraints.minValue.floatValue()).endsWith(".0")) {
                                        minvalue = String.valueOf(step.constraints.minValue.intValue());
                                    } else {
                                        minvalue = String.valueOf(step.constraints.minValue.floatValue());
                                    }
                                    if (String.valueOf(step.constraints.maxValue.floatValue()).endsWith(".0")) {
                                        maxvalue = String.valueOf(step.constraints.maxValue.intValue());
                                    } else {
                                        maxvalue = String.valueOf(step.constraints.maxValue.floatValue());
                                    }
                                    // For decimals the range is written as "min-max" after the
                                    // no-max hint; for a range of 0.5 to 10 with units "kg " the
                                    // text is the hint, " 0.5-10 ", then "kg ".
                                    unitAndrange = Sydalio.getString(context, R.string.rsb_hint_step_body_int_no_max) + " " + minvalue + "-" + maxvalue + " " + unitAndrange;

                                } else
                                    unitAndrange = Sydalio.getString(context, R.string.rsb_hint_step_body_int, step.constraints.minValue.intValue(), step.constraints.maxValue.intValue()) + " " + unitAndrange;
                            }
                        } else {
                            //min-max not exist and(hasUnits or hasAnswerlabelunits) exists
                            if (!TextUtils.isEmpty(unitAndrange)) {
                                // With no configured range the hint string is put in front of the
                                // units on its own.
                                unitAndrange = Sydalio.getString(context, R.string.rsb_hint_step_body_int_no_max) + " " + unitAndrange;
                            }
                        }
                        if (!TextUtils.isEmpty(unitAndrange))
                            questionStep.setPlaceholder(unitAndrange);
                        // The data check settings are copied onto the step as well as onto the
                        // answer format that createAnswerFormat built.
                        questionStep.setDataconfigurecheck(step.isDataCheckConfigured);
                        questionStep.setDataEditChecks(step.dataEditChecks);

                        // These three registrations use the same identifier, so branching can find
                        // both the step and its rules; the rule list may be null.
                        steps.put(step.identifier, questionStep);

                        staticStepIdentifiers.add(step.identifier);
                        rules.put(step.identifier, step.constraints.rules);
                    }
                    break;
                // VAS builds its scale format here instead of in createAnswerFormat, and passes
                // constraints.type where the NumberScale case passes scaleDisplayType.
                case "VAS": {
                    // Any direction other than "vertical", ignoring case, gives a horizontal
                    // scale, including a missing one.
                    AnswerFormat.Direction direction = "vertical".equalsIgnoreCase(step.constraints.direction) ? AnswerFormat.Direction.Vertical : AnswerFormat.Direction.Horizontal;
                    String minLabel = step.constraints.minLabel;
                    String maxLabel = step.constraints.maxLabel;
                    String resultLabel = step.constraints.resultLabel;
                    // The label arrays are cloned before translation, so the format receives both
                    // the translated arrays from the model and these originals.
                    String[] labels = (step.constraints.labels != null) ? step.constraints.labels.clone() : null;
                    String[] formattedLabels = (step.constraints.formattedLabels != null) ? step.constraints.formattedLabels.clone() : null;

                    // Labels and formatted labels are translated in place on the model, one key
                    // per index, for example "R_q1_labels_0_label".
                    if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                        if (step.constraints.labels != null) {
                            for (int k = 0; k < step.constraints.labels.length; k++) {
                                step.constraints.labels[k] = Sydalio.getString((buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_labels_" + k + "_label"), step.constraints.labels[k]);
                            }
                        }
                        if (step.constraints.formattedLabels != null) {
                            for (int k = 0; k < step.constraints.formattedLabels.length; k++) {
                                step.constraints.formattedLabels[k] = Sydalio.getString((buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_formattedLabels_" + k + "_label"), step.constraints.formattedLabels[k]);
                            }
                        }
                        // Min and max labels are translated only when non-empty.
                        if (!TextUtils.isEmpty(minLabel)) {
                            minLabel = Sydalio.getString((buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_minValueLabel"), minLabel);
                        }
                        if (!TextUtils.isEmpty(maxLabel)) {
                            maxLabel = Sydalio.getString((buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_maxValueLabel"), maxLabel);
                        }
                        // The result label is translated whenever it is non-null, even when empty.
                        if (resultLabel != null) {
                            resultLabel = Sydalio.getString((buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_resultLabel"), step.constraints.resultLabel);
                        }
                    }
                    ScaleAnswerFormat vasAnswerFormat = new ScaleAnswerFormat(direction, step.constraints.minValue.intValue(), step.constraints.maxValue.intValue(),
                            minLabel, maxLabel, resultLabel, step.constraints.defaultValue,
                            step.constraints.showMidValue, step.constraints.labels, step.constraints.intervals,
                            step.constraints.type, "" + step.constraints.type,
                            step.constraints.type, step.constraints.subType,
                            step.constraints.formattedLabels, labels, formattedLabels,
                            step.hideScale, step.constraints.defaultPointerPosition, step.isDataCheckConfigured, step.dataEditChecks, taskModel.newLayout,
                            step.constraints.isscaleType, step.constraints.isNumericRatingScale);
                    // The prompt is translated after the format is built; the scale format does
                    // not use the prompt.
                    if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                        step.tempTitle = step.prompt;
                        applyLocalizedPrompt(step, taskModel.activityId, taskModel.revisionId);
                    }
                    QuestionStep vasQuestionStep = new QuestionStep(step.identifier, /* identifier */
                            step.prompt, /* question */
                            step.formattedBody, /* description */
                            vasAnswerFormat, /* answerFormat */
                            step.tempTitle); /* formattedQuestionText */
                    // As for other question steps, only the first body image is used.
                    if (step.bodyImages != null && step.bodyImages.size() > 0) {
                        vasQuestionStep.setImage(step.bodyImages.get(0).imageId);
                    }
                    if (!TextUtils.isEmpty(taskModel.copyrightText) && step.showCopyright) {
                        if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                            vasQuestionStep.setCopyrightText(Sydalio.getString((taskModel.identifier + "_copyrighttext"), taskModel.copyrightText));
                        } else {
                            vasQuestionStep.setCopyrightText(taskModel.copyrightText);
                        }
                    }
                    if (!TextUtils.isEmpty(taskModel.customFooterText) && taskModel.customFooter) {
                        if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                            if (taskModel.revisionId == null || taskModel.revisionId.equalsIgnoreCase(null)) {
                                taskModel.revisionId = taskModel.activityId;
                            }
                            vasQuestionStep.setcustomFooterText(Sydalio.getString((taskModel.revisionId + "_customFooterText"), taskModel.customFooterText));
                        } else {
                            vasQuestionStep.setcustomFooterText(taskModel.customFooterText);
                        }
                    }
                    vasQuestionStep.setUseHtml(taskModel.useHTML);
                    vasQuestionStep.setText(step.promptDetail);
                    vasQuestionStep.setOptional(step.optional);
                    vasQuestionStep.setSequence(step.sequence);
                    vasQuestionStep.setHelpRequired(step.isHelpRequired);
                    if (step.isHelpRequired) {
                        if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                            vasQuestionStep.setHelpInformation(Sydalio.getString((buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_helpContent"), step.helpInformation));
                        } else {
                            vasQuestionStep.setHelpInformation(step.helpInformation);
                        }
                    }
                    if (step.addMessageEnabled) {
                        if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                            vasQuestionStep.setAddMessage(Sydalio.getString((buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_messageBody"), step.messageBody));
                        } else {
                            vasQuestionStep.setAddMessage(step.messageBody);
                        }
                        vasQuestionStep.setMessageEnabled(step.addMessageEnabled);
                    }
                    String vasUnitAndRange = "";
                    // The VAS units key has no revision prefix: it is the step identifier plus
                    // "_units".
                    if (!TextUtils.isEmpty(step.units)) {
                        vasUnitAndRange = step.units;
                        if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                            vasUnitAndRange = Sydalio.getString((step.identifier + "_units"), step.units);
                        }
                    }
                    // When a range is shown it is added after a space, so a VAS with no units gets
                    // a placeholder that starts with a space.
                    if (step.constraints.maxValue.intValue() > 0) {
                        vasUnitAndRange = vasUnitAndRange + " " + Sydalio.getString(context, R.string.rsb_hint_step_body_int, step.constraints.minValue.intValue(), step.constraints.maxValue.intValue());
                    }
                    if (!TextUtils.isEmpty(vasUnitAndRange))
                        vasQuestionStep.setPlaceholder(vasUnitAndRange);
                    // Registered like a question step, with its rule list under its own
                    // identifier.
                    steps.put(step.identifier, vasQuestionStep);
                    staticStepIdentifiers.add(step.identifier);
                    rules.put(step.identifier, step.constraints.rules);
                    break;
                }
                // Audio, image, video and instruction elements translate each text field only when
                // it is non-empty, each under its own key suffix.
                case "AudioRecording":
                    if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                        if (!TextUtils.isEmpty(step.formattedBody)) {
                            step.formattedBody = Sydalio.getString(buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_formattedBody", step.formattedBody);
                        }
                        if (!TextUtils.isEmpty(step.prompt)) {
                            step.prompt = Sydalio.getString(buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_prompt", step.prompt);
                        }
                        if (!TextUtils.isEmpty(step.formattedTitle)) {
                            // tempTitle is set only when there is a formatted title to translate;
                            // otherwise it keeps whatever the model already held.
                            step.tempTitle = step.formattedTitle;
                            step.formattedTitle = Sydalio.getString(buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_formattedTitle", step.formattedTitle);
                        }
                        if (!TextUtils.isEmpty(step.formattedInformation)) {
                            step.formattedInformation = Sydalio.getString(buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_formattedInformation", step.formattedInformation);
                        }
                    }
                    // The untranslated title in tempTitle is passed after the answer format,
                    // followed by the audio time limit settings.
                    AudioCaptureStep audioCaptureStep = new AudioCaptureStep(step.identifier, /* identifier */
                            step.formattedTitle, /* Title*/
                            step.formattedInformation, /* Information */
                            step.prompt, /* description */
                            new AudioAnswerFormat(), /* answerFormat */
                            step.tempTitle, step.constraints.audioSkippable, step.constraints.hasMaxTimeLimit, step.constraints.maxMinutes, step.constraints.maxSeconds, step.isDataCheckConfigured, step.dataEditChecks);

                    audioCaptureStep.setImage(step.instructionImage);
                    audioCaptureStep.setUseHtml(taskModel.useHTML);
                    audioCaptureStep.setOptional(step.optional);
                    audioCaptureStep.setSequence(step.sequence);
                    audioCaptureStep.setHelpRequired(step.isHelpRequired);
                    if (step.isHelpRequired) {
                        if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                            audioCaptureStep.setHelpInformation(Sydalio.getString((buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_helpContent"), step.helpInformation));
                        } else {
                            audioCaptureStep.setHelpInformation(step.helpInformation);
                        }
                    }
                    if (step.addMessageEnabled) {
                        if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                            audioCaptureStep.setAddMessage(Sydalio.getString((buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_messageBody"), step.messageBody));
                        } else {
                            audioCaptureStep.setAddMessage(step.messageBody);
                        }
                        audioCaptureStep.setMessageEnabled(step.addMessageEnabled);
                    }
                    steps.put(step.identifier, audioCaptureStep);
                    staticStepIdentifiers.add(step.identifier);
                    // Audio rules are stored only when constraints exist.
                    if (step.constraints != null) {
                        rules.put(step.identifier, step.constraints.rules);
                    }
                    break;
                // An image capture element becomes two steps: an instruction step with the
                // element's identifier plus "1", followed by the capture step under the element's
                // own identifier.
                case "ImageCapture":
                    if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                        if (!TextUtils.isEmpty(step.formattedBody)) {
                            step.formattedBody = Sydalio.getString(buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_formattedBody", step.formattedBody);
                        }
                        if (!TextUtils.isEmpty(step.prompt)) {
                            step.prompt = Sydalio.getString(buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_prompt", step.prompt);
                        }
                        // Without a title, the title is taken from the formatted title key. If a
                        // formatted title exists, tempTitle is then overwritten with it, so with
                        // title "A" and formatted title "B" tempTitle ends up "B".
                        if (!TextUtils.isEmpty(step.title)) {
                            step.tempTitle = step.title;
                            step.title = Sydalio.getString(buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_title", step.title);
                        } else {
                            step.tempTitle = step.formattedTitle;
                            step.title = Sydalio.getString(buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_formattedTitle", step.formattedTitle);
                        }
                        if (!TextUtils.isEmpty(step.formattedTitle)) {
                            step.tempTitle = step.formattedTitle;
                            step.formattedTitle = Sydalio.getString(buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_formattedTitle", step.formattedTitle);
                        }
                        if (!TextUtils.isEmpty(step.formattedInformation)) {
                            step.formattedInformation = Sydalio.getString(buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_formattedInformation", step.formattedInformation);
                        }
                    }
                    // The instruction step is given the capture step's identifier as its last
                    // argument, linking the pair.
                    ImageInstructionStep imageInstructionStep = new ImageInstructionStep(step.identifier + "1", step.title, step.formattedTitle, step.formattedInformation, new ImageCaptureAnswerFormat(), step.tempTitle, step.imageUrl, step.identifier);
                    imageInstructionStep.setImage(step.instructionImage);
                    imageInstructionStep.setUseHtml(taskModel.useHTML);
                    imageInstructionStep.setOptional(step.optional);
                    steps.put(step.identifier + "1", imageInstructionStep);
                    // The "1" identifier goes in first, so the instruction comes just before its
                    // capture step; getStepAfterStep also adds "1" to any branch target that is an
                    // image capture step, so branches land on the instruction.
                    staticStepIdentifiers.add(step.identifier + "1");
                    if (step.constraints != null) {
                        rules.put(step.identifier + "1", step.constraints.rules);
                    }
                    // All image captures in this task share this name: the task identifier, an
                    // underscore and the fourteen-digit timestamp built above.
                    String imageCaptureIdentifier = taskModel.identifier + "_" + dateString;
                    ImageCaptureStep imageCaptureStep = new ImageCaptureStep(step.identifier, imageCaptureIdentifier, step.title, step.formattedBody, new ImageCaptureAnswerFormat(), step.tempTitle);
                    // The capture step shows the template image, while its instruction step shows
                    // the instruction image.
                    imageCaptureStep.setImage(step.templateImageId);
                    imageCaptureStep.setTemplateImageUrl(step.templateImageUrl);
                    imageCaptureStep.setUseHtml(taskModel.useHTML);
                    imageCaptureStep.setOptional(step.optional);
                    imageCaptureStep.setDataconfigurecheck(step.isDataCheckConfigured);
                    imageCaptureStep.setDataEditChecks(step.dataEditChecks);
                    if (step.addMessageEnabled) {
                        if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                            imageCaptureStep.setAddMessage(Sydalio.getString((buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_messageBody"), step.messageBody));
                        } else {
                            imageCaptureStep.setAddMessage(step.messageBody);
                        }
                        imageCaptureStep.setMessageEnabled(step.addMessageEnabled);
                    }
                    steps.put(step.identifier, imageCaptureStep);

                    staticStepIdentifiers.add(step.identifier);
                    // Both steps of the pair get the same rule list, so branching works from
                    // either one.
                    if (step.constraints != null) {
                        rules.put(step.identifier, step.constraints.rules);
                    }
                    break;
                // Video mirrors the audio case; its constructor reads the skippable flag and time
                // limits from constraints.
                case "VideoRecording":
                    if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                        if (!TextUtils.isEmpty(step.formattedBody)) {
                            step.formattedBody = Sydalio.getString(buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_formattedBody", step.formattedBody);
                        }
                        if (!TextUtils.isEmpty(step.prompt)) {
                            step.prompt = Sydalio.getString(buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_prompt", step.prompt);
                        }
                        if (!TextUtils.isEmpty(step.formattedTitle)) {
                            step.tempTitle = step.formattedTitle;
                            step.formattedTitle = Sydalio.getString(buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_formattedTitle", step.formattedTitle);
                        }
                        if (!TextUtils.isEmpty(step.formattedInformation)) {
                            step.formattedInformation = Sydalio.getString(buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_formattedInformation", step.formattedInformation);
                        }
                    }
                    VideoCaptureStep videoCaptureStep = new VideoCaptureStep(step.identifier, /* identifier */
                            step.formattedTitle, /* Title*/
                            step.formattedInformation, /* Information */
                            step.prompt, /* description */
                            new VideoAnswerFormat(), /* answerFormat */
                            step.tempTitle, step.constraints.videoSkippable, step.constraints.hasMaxTimeLimit, step.constraints.maxMinutes, step.constraints.maxSeconds, step.isDataCheckConfigured, step.dataEditChecks);
                    videoCaptureStep.setImage(step.instructionImage);
                    videoCaptureStep.setUseHtml(taskModel.useHTML);
                    videoCaptureStep.setOptional(step.optional);
                    if (step.addMessageEnabled) {
                        if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                            videoCaptureStep.setAddMessage(Sydalio.getString((buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_messageBody"), step.messageBody));
                        } else {
                            videoCaptureStep.setAddMessage(step.messageBody);
                        }
                        videoCaptureStep.setMessageEnabled(step.addMessageEnabled);
                    }
                    steps.put(step.identifier, videoCaptureStep);
                    staticStepIdentifiers.add(step.identifier);
                    // Video rules are stored under both the element's identifier and that
                    // identifier plus "1".
                    if (step.constraints != null) {
                        rules.put(step.identifier + "1", step.constraints.rules);
                    }
                    if (step.constraints != null) {
                        rules.put(step.identifier, step.constraints.rules);
                    }
                    break;
                // A completion element with no title gets a fixed English default before
                // translation.
                case "SurveyCompletion":
                    if (step.title == null) {
                        step.title = "Activity Complete!";
                    }
                    if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                        step.tempTitle = step.title;
                        step.title = Sydalio.getString(buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_title", step.title);
                        // This check runs after the step-specific lookup, so a title that is still
                        // the stock English text is looked up again under a shared key; "Activity
                        // Complete" and "Activity Complete!" both qualify, ignoring case.
                        if (step.title.equalsIgnoreCase("Activity Complete!") || step.title.equalsIgnoreCase("Activity Complete")) {
                            step.title = Sydalio.getString(("activity_complete"), step.title);
                        }
                        if (step.title.equalsIgnoreCase("Survey Complete!") || step.title.equalsIgnoreCase("Survey Complete")) {
                            step.title = Sydalio.getString(("survey_complete"), step.title);
                        }
                    }
                    // The thank-you step takes the task identifier, and no rules are stored for
                    // it, so getStepAfterStep never branches away from it by rule.
                    ThankYouStep thankYouStep = new ThankYouStep(taskModel.identifier, step.identifier, step.title, step.information, step.imageUrl);
                    if (step.showCopyright && !TextUtils.isEmpty(taskModel.copyrightText)) {
                        if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                            thankYouStep.setCopyrightText(Sydalio.getString((taskModel.identifier + "_copyrighttext"), taskModel.copyrightText));
                        } else {
                            thankYouStep.setCopyrightText(taskModel.copyrightText);
                        }
                    }
                    steps.put(step.identifier, thankYouStep);
                    // The sequence is set after the step is stored; the map holds the same object,
                    // so the change is visible through it.
                    thankYouStep.setSequence(step.sequence);
                    staticStepIdentifiers.add(step.identifier);
                    break;

                // Only the prompt and body are translated for medication steps; tempTitle keeps
                // the original prompt.
                case "MedicationSelector":
                    if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                        step.tempTitle = step.prompt;
                        applyLocalizedPrompt(step, taskModel.activityId, taskModel.revisionId);
                    }
                    // Built from the same task identifier and timestamp as the image capture name,
                    // so medication and image steps of one task share it.
                    String identifier = taskModel.identifier + "_" + dateString;
                    MedicationSelectorStep medicationSelectorStep = new MedicationSelectorStep(step.identifier, step.prompt, step.formattedBody, new MedicationSelectorAnswerFormat(), step.tempTitle, step.constraints.content, identifier, step.constraints.isAllowOtherDosage, step.isDataCheckConfigured, step.dataEditChecks, step.constraints.dosageUnitsOther, step.constraints.addOtherReason, step.constraints.canCollectReason, step.constraints.reasons,step.constraints.allowImageCollection);
                    medicationSelectorStep.setImage(step.instructionImage);
                    medicationSelectorStep.setUseHtml(taskModel.useHTML);
                    medicationSelectorStep.setOptional(step.optional);
                    medicationSelectorStep.setSequence(step.sequence);
                    medicationSelectorStep.setHelpRequired(step.isHelpRequired);
                    medicationSelectorStep.setActivityid(taskModel.activityId);
                    // This is the model's revisionId as it stands now, which an earlier element's
                    // footer handling may already have replaced with activityId.
                    medicationSelectorStep.setRevisionid(taskModel.revisionId);
                    if (step.isHelpRequired) {
                        if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                            medicationSelectorStep.setHelpInformation(Sydalio.getString((buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_helpContent"), step.helpInformation));
                        } else {
                            medicationSelectorStep.setHelpInformation(step.helpInformation);
                        }
                    }
                    if (step.addMessageEnabled) {
                        if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                            medicationSelectorStep.setAddMessage(Sydalio.getString((buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_messageBody"), step.messageBody));
                        } else {
                            medicationSelectorStep.setAddMessage(step.messageBody);
                        }
                        medicationSelectorStep.setMessageEnabled(step.addMessageEnabled);
                    }
                    steps.put(step.identifier, medicationSelectorStep);
                    staticStepIdentifiers.add(step.identifier);
                    if (step.constraints != null) {
                        rules.put(step.identifier, step.constraints.rules);
                    }
                    if (!TextUtils.isEmpty(taskModel.customFooterText)) {
                        if (taskModel.customFooter) {

                            if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                                if (taskModel.revisionId == null || taskModel.revisionId.equalsIgnoreCase(null)) {
                                    taskModel.revisionId = taskModel.activityId;
                                }
                                medicationSelectorStep.setcustomFooterText(Sydalio.getString((taskModel.revisionId + "_customFooterText"), taskModel.customFooterText));
                            } else {
                                medicationSelectorStep.setcustomFooterText(taskModel.customFooterText);
                            }
                        }
                    }
                    break;

                // Wong-Baker uses the same title fallback as image capture and shows the template
                // image; no rules are stored for it.
                case "WongBaker":
                    if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                        if (!TextUtils.isEmpty(step.formattedBody)) {
                            step.formattedBody = Sydalio.getString(buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_formattedBody", step.formattedBody);
                        }
                        if (!TextUtils.isEmpty(step.prompt)) {
                            step.prompt = Sydalio.getString(buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_prompt", step.prompt);
                        }
                        if (!TextUtils.isEmpty(step.title)) {
                            step.tempTitle = step.title;
                            step.title = Sydalio.getString(buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_title", step.title);
                        } else {
                            step.tempTitle = step.formattedTitle;
                            step.title = Sydalio.getString(buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_formattedTitle", step.formattedTitle);
                        }
                        if (!TextUtils.isEmpty(step.formattedTitle)) {
                            step.tempTitle = step.formattedTitle;
                            step.formattedTitle = Sydalio.getString(buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_formattedTitle", step.formattedTitle);
                        }
                        if (!TextUtils.isEmpty(step.formattedInformation)) {
                            step.formattedInformation = Sydalio.getString(buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_formattedInformation", step.formattedInformation);

                        }

                    }
                    WongBakerStep wongBakerStep = new WongBakerStep(step.identifier, step.title, step.formattedTitle, step.formattedInformation, new WongBakerAnswerFormat(), step.tempTitle);
                    wongBakerStep.setImage(step.templateImageId);

                    wongBakerStep.setUseHtml(taskModel.useHTML);
                    wongBakerStep.setOptional(step.optional);
                    wongBakerStep.setSequence(step.sequence);
                    wongBakerStep.setHelpRequired(step.isHelpRequired);

                    if (step.isHelpRequired) {
                        if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                            wongBakerStep.setHelpInformation(Sydalio.getString((buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_helpContent"), step.helpInformation));
                        } else {
                            wongBakerStep.setHelpInformation(step.helpInformation);
                        }
                    }
                    wongBakerStep.setDataconfigurecheck(step.isDataCheckConfigured);
                    wongBakerStep.setDataEditChecks(step.dataEditChecks);

                    if (step.addMessageEnabled) {
                        if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                            wongBakerStep.setAddMessage(Sydalio.getString((buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_messageBody"), step.messageBody));
                        } else {
                            wongBakerStep.setAddMessage(step.messageBody);
                        }
                        wongBakerStep.setMessageEnabled(step.addMessageEnabled);
                    }
                    if (!TextUtils.isEmpty(taskModel.customFooterText)) {
                        if (taskModel.customFooter) {
                            if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                                if (taskModel.revisionId == null || taskModel.revisionId.equalsIgnoreCase(null)) {
                                    taskModel.revisionId = taskModel.activityId;
                                }
                                wongBakerStep.setcustomFooterText(Sydalio.getString((taskModel.revisionId + "_customFooterText"), taskModel.customFooterText));
                            } else {
                                wongBakerStep.setcustomFooterText(taskModel.customFooterText);
                            }
                        }
                    }
                    steps.put(step.identifier, wongBakerStep);

                    staticStepIdentifiers.add(step.identifier);

                    break;
                case "SurveyInstruction":
                    {
                        // The plain body is chosen before translation, so it stays in the model's
                        // language; a body that is empty or "undefined", ignoring case, falls back
                        // to the formatted information.
                        final String prompt = !TextUtils.isEmpty(step.formattedBody) && !"undefined".equalsIgnoreCase(step.formattedBody) ? step.formattedBody : step.formattedInformation;
                        InstructionStep instructionStep;
                        if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                            if (!TextUtils.isEmpty(step.formattedBody)) {

                                step.formattedBody = Sydalio.getString((buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_formattedBody"), step.formattedBody);
                            }
                            if (!TextUtils.isEmpty(step.prompt)) {
                                step.prompt = Sydalio.getString((buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_prompt"), step.prompt);

                            }
                            if (!TextUtils.isEmpty(step.formattedTitle)) {
                                step.tempTitle = step.formattedTitle;
                                step.formattedTitle = Sydalio.getString((buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_formattedTitle"), step.formattedTitle);
                            }
                            if (!TextUtils.isEmpty(step.formattedInformation)) {
                                step.formattedInformation = Sydalio.getString((buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_formattedInformation"), step.formattedInformation);
                            }
                            // With a language confirmed, the formatted title and the original
                            // title in tempTitle are used; otherwise the plain title is used and
                            // no tempTitle is passed.
                            instructionStep = new InstructionStep(step.identifier, step.formattedTitle, step.formattedBody, step.formattedInformation, new InstructionAnswerFormat(), step.tempTitle, step.imageUrl);
                        } else {
                            instructionStep = new InstructionStep(step.identifier, step.title, step.formattedBody, step.formattedInformation, new InstructionAnswerFormat(), step.imageUrl);

                        }

                        // The untranslated plain body chosen above is kept on the step next to the
                        // translated fields.
                        instructionStep.setPlainFormattedBody(prompt);
                        instructionStep.setImageUrl(step.imageUrl);
                        instructionStep.setImage(step.instructionImage);
                        instructionStep.setUseHtml(taskModel.useHTML);
                        instructionStep.setSequence(step.sequence);
                        instructionStep.setHelpRequired(step.isHelpRequired);

                        if (step.isHelpRequired) {
                            if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                                instructionStep.setHelpInformation(Sydalio.getString((buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_helpContent"), step.helpInformation));
                            } else {
                                instructionStep.setHelpInformation(step.helpInformation);
                            }
                        }
                        if (step.addMessageEnabled) {
                            if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                                instructionStep.setAddMessage(Sydalio.getString((buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_messageBody"), step.messageBody));
                            } else {
                                instructionStep.setAddMessage(step.messageBody);
                            }
                            instructionStep.setMessageEnabled(step.addMessageEnabled);
                        }
                        if (step.showCopyright && !TextUtils.isEmpty(taskModel.copyrightText)) {
                            if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                                instructionStep.setCopyrightText(Sydalio.getString((taskModel.identifier + "_copyrighttext"), taskModel.copyrightText));
                            } else {
                                instructionStep.setCopyrightText(taskModel.copyrightText);
                            }
                        }
                        if (!TextUtils.isEmpty(taskModel.customFooterText) && taskModel.customFooter) {
                            if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                                if (taskModel.revisionId == null || taskModel.revisionId.equalsIgnoreCase(null)) {
                                    taskModel.revisionId = taskModel.activityId;
                                }
                                instructionStep.setcustomFooterText(Sydalio.getString((taskModel.revisionId + "_customFooterText"), taskModel.customFooterText));

                            } else {
                                instructionStep.setcustomFooterText(taskModel.customFooterText);
                            }
                        }
                        steps.put(step.identifier, instructionStep);
                        staticStepIdentifiers.add(step.identifier);

                        // Instruction rules are stored, but getStepAfterStep does not evaluate
                        // them against an answer; it takes a rule's skipTo directly.
                        if (step.constraints != null) {
                            rules.put(step.identifier, step.constraints.rules);
                        }
                    }
                    break;
                // GPSkin translates its four fields without checking for empty text, and no rules
                // are stored for it.
                case "GPSkin":
                    AnswerFormat answerFormat = new GpSkinAnswerFormat();
                    answerFormat.getQuestionType();
                    // The title is captured before translation and passed as the step's original
                    // title.
                    String tempTitle = step.title;
                    if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                        step.formattedBody = Sydalio.getString((buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_formattedBody"), step.formattedBody);
                        step.formattedInformation = Sydalio.getString((buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_formattedInformation"), step.formattedInformation);
                        step.prompt = Sydalio.getString((buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_prompt"), step.prompt);
                        step.title = Sydalio.getString((buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_title"), step.title);
                    }

                    GpskinStep gpskinStep = new GpskinStep(step.identifier, step.title, step.formattedBody, step.formattedInformation, answerFormat, tempTitle, step.optional);
                    // The step title is a fixed string resource, not model text.
                    gpskinStep.setStepTitle(R.string.gpskin_assessment);
                    // The instruction image is set only when present, unlike other step types that
                    // set it unconditionally.
                    if (step.instructionImage != null) {
                        gpskinStep.setImage(step.instructionImage);
                    }
                    gpskinStep.setSequence(step.sequence);
                    gpskinStep.setHelpRequired(step.isHelpRequired);
                    if (step.isHelpRequired) {
                        if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                            gpskinStep.setHelpInformation(Sydalio.getString((buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_helpContent"), step.helpInformation));
                        } else {
                            gpskinStep.setHelpInformation(step.helpInformation);
                        }
                    }
                    if (step.addMessageEnabled) {
                        if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                            gpskinStep.setAddMessage(Sydalio.getString((buildLocalizationKey(taskModel.activityId, taskModel.revisionId, step.identifier) + "_messageBody"), step.messageBody));
                        } else {
                            gpskinStep.setAddMessage(step.messageBody);
                        }
                        gpskinStep.setMessageEnabled(step.addMessageEnabled);
                    }

                    steps.put(step.identifier, gpskinStep);
                    staticStepIdentifiers.add(step.identifier);
                    break;
            }
        }
        // Navigation starts with the full order; the first getStepAfterStep rebuilds this list
        // again from staticStepIdentifiers, which also picks up any steps prepended since.
        this.dynamicStepIdentifiers = new ArrayList<>(this.staticStepIdentifiers);
    }


    /**
     * Builds image options from a plain enumeration, in the same order. When the other-option flag
     * is set and an other option id exists, the array has one extra slot at the end for it. String
     * values are kept as they are, numeric values are truncated to int, and any other value type
     * throws.
     */
    private Option[] buildOptions(List<TaskModel.EnumerationModel> enumeration, boolean otherFlag, boolean otherFlag2, String otherText1, String otherText2, String otherOptionId) {

        // The extra slot needs both the flag and a non-null id; with the flag set but no id, no
        // other option is added.
        Option[] options = (otherFlag && !(null == otherOptionId)) ? new Option[(enumeration.size() + 1)] : new Option[enumeration.size()];
        for (int m = 0; m < enumeration.size(); m++) {
            String displayText = enumeration.get(m).label; /* default answer choices are in label field */
            Object answerValue = enumeration.get(m).value;
            if (answerValue instanceof String) {
                options[m] = new Option<>(displayText, /* answer choice text*/
                        displayText,  /* answer choice text detail*/
                        answerValue,
                        enumeration.get(m).imageName,
                        enumeration.get(m).optionId,
                        enumeration.get(m).isMessageEnabled,
                        enumeration.get(m).messageContent
                );
            } else if (answerValue instanceof Number) {
                // A numeric value such as 2.7 is stored as the Integer 2, which is what stored
                // answers are compared against.
                options[m] = new Option<>(displayText, /* answer choice text*/
                        displayText,  /* answer choice text detail*/
                        (Integer) ((Number) answerValue).intValue(), /*value use to compare with stored value*/
                        enumeration.get(m).imageName,
                        enumeration.get(m).optionId,
                        enumeration.get(m).isMessageEnabled,
                        enumeration.get(m).messageContent);

            } else {
                throw new RuntimeException("String and Integer are the only supported values for generating Choices from json");
            }
        }
        if (otherFlag && !(null == otherOptionId)) {
            // The other option receives the array length as its value; with three enumerated
            // options it is placed at index 3 and given 4.
            options[enumeration.size()] = new Option<>(otherText1, options.length, otherOptionId, otherFlag2, otherText2);
        }
        return options;
    }

    /**
     * Builds options from the language entry named exactly "English", case-sensitive. If several
     * entries have that name the last one wins; if none does, null is returned.
     */
    private Option[] buildEnglishOptions(List<TaskModel.LanguageImageOptionsModel> languageImageOptions, boolean otherFlag, boolean otherFlag2, String otherText1, String otherText2, String otherOptionId) {
        Option[] options = null;
        for (TaskModel.LanguageImageOptionsModel languageImageOption : languageImageOptions) {
            if (languageImageOption.languageName.equals("English")) {
                options = (otherFlag && !(null == otherOptionId)) ? new Option[(languageImageOption.enumeration.size() + 1)] : new Option[languageImageOption.enumeration.size()];
                for (int m = 0; m < languageImageOption.enumeration.size(); m++) {
                    String displayText = languageImageOption.enumeration.get(m).label; /* default answer choices are in label field */
                    Object answerValue = languageImageOption.enumeration.get(m).value;
                    if (answerValue instanceof String) {
                        options[m] = new Option<>(displayText, /* answer choice text*/
                                displayText,  /* answer choice text detail*/
                                answerValue,
                                languageImageOption.enumeration.get(m).imageName,
                                languageImageOption.enumeration.get(m).optionId,
                                languageImageOption.enumeration.get(m).isMessageEnabled,
                                languageImageOption.enumeration.get(m).messageContent
                        );
                    } else if (answerValue instanceof Number) {
                        options[m] = new Option<>(displayText, /* answer choice text*/
                                displayText,  /* answer choice text detail*/
                                (Integer) ((Number) answerValue).intValue(), /*value use to compare with stored value*/
                                languageImageOption.enumeration.get(m).imageName,
                                languageImageOption.enumeration.get(m).optionId,
                                languageImageOption.enumeration.get(m).isMessageEnabled,
                                languageImageOption.enumeration.get(m).messageContent);
                    } else {
                        throw new RuntimeException("String and Integer are the only supported values for generating Choices from json");
                    }
                }
                if (otherFlag && !(null == otherOptionId)) {
                    options[languageImageOption.enumeration.size()] = new Option<>(otherText1, options.length, otherOptionId, otherFlag2, otherText2);
                }
            }
        }
        return options;
    }

    /**
     * Picks options for the app's language id, falling back to English. isUseEnglish is unboxed,
     * so it must be non-null.
     */
    private Option[] buildLanguageOptions(String languageId, Boolean isUseEnglish, List<TaskModel.LanguageImageOptionsModel> languageImageOptions, boolean otherFlag, boolean otherFlag2, String otherText1, String otherText2, String otherOptionId) {
        Option[] options = null;
        if (isUseEnglish) {
            return buildEnglishOptions(languageImageOptions, otherFlag, otherFlag2, otherText1, otherText2, otherOptionId);
        } else {
            for (TaskModel.LanguageImageOptionsModel languageImageOption : languageImageOptions) {
                // Language ids match ignoring case; if several entries match, the last one's
                // options are returned.
                if (languageImageOption.languageID.equalsIgnoreCase(languageId)) {
                    options = (otherFlag && !(null == otherOptionId)) ? new Option[(languageImageOption.enumeration.size() + 1)] : new Option[languageImageOption.enumeration.size()];
                    for (int m = 0; m < languageImageOption.enumeration.size(); m++) {
                        String displayText = languageImageOption.enumeration.get(m).label; /* default answer choices are in label field */
                        Object answerValue = languageImageOption.enumeration.get(m).value;
                        if (answerValue instanceof String) {
                            options[m] = new Option<>(displayText, /* answer choice text*/
                                    displayText,  /* answer choice text detail*/
                                    answerValue,
                                    languageImageOption.enumeration.get(m).imageName,
                                    languageImageOption.enumeration.get(m).optionId,
                                    languageImageOption.enumeration.get(m).isMessageEnabled,
                                    languageImageOption.enumeration.get(m).messageContent
                            );
                        } else if (answerValue instanceof Number) {
                            options[m] = new Option<>(displayText, /* answer choice text*/
                                    displayText,  /* answer choice text detail*/
                                    (Integer) ((Number) answerValue).intValue(), /*value use to compare with stored value*/
                                    languageImageOption.enumeration.get(m).imageName,
                                    languageImageOption.enumeration.get(m).optionId,
                                    languageImageOption.enumeration.get(m).isMessageEnabled,
                                    languageImageOption.enumeration.get(m).messageContent);
                        } else {
                            throw new RuntimeException("String and Integer are the only supported values for generating Choices from json");
                        }
                    }
                    if (otherFlag && !(null == otherOptionId)) {
                        options[languageImageOption.enumeration.size()] = new Option<>(otherText1, options.length, otherOptionId, otherFlag2, otherText2);
                    }
                }
            }
        }
        // No entry matched the language id, so English options are used, which can still be null
        // when there is no English entry.
        if (options == null) {
            return buildEnglishOptions(languageImageOptions, otherFlag, otherFlag2, otherText1, otherText2, otherOptionId);
        } else
            return options;


    }

    /**
     * Builds choices for drop-down pickers and translates each option on the model in place, keyed
     * by option id. An option whose value is neither a String nor a Number is logged and skipped
     * instead of throwing, which differs from buildChoicesStrict.
     */
    private Choice[] buildChoices(List<TaskModel.EnumerationModel> enumeration, boolean otherFlag, boolean otherFlag2, String otherText1, String otherText2, String otherOptionId, String activityId, String revisionId, String stepIdentifier) {

        Choice[] choices = (otherFlag && !(null == otherOptionId)) ? new Choice[(enumeration.size() + 1)] : new Choice[enumeration.size()];

        for (int m = 0; m < enumeration.size(); m++) {

            TaskModel.EnumerationModel choice = enumeration.get(m);
            // The original label is captured before translation, so each choice carries both the
            // translated label and the untranslated text.
            String displayText = choice.label; /* default answer choices are in label field */

            // Keys look like "R_q1_options_<optionId>_body", with separate suffixes for the
            // display text and the message; a null field is not looked up.
            if (LanguageConfirmationActivity.isLanguageConfirmed()) {

                if (choice.label != null)
                    choice.label = Sydalio.getString((buildLocalizationKey(activityId, revisionId, stepIdentifier) + "_options_" + enumeration.get(m).optionId + "_body"), enumeration.get(m).label);

                if (choice.displayText != null)
                    choice.displayText = Sydalio.getString((buildLocalizationKey(activityId, revisionId, stepIdentifier) + "_options_" + enumeration.get(m).optionId + "_formattedBody"), enumeration.get(m).displayText);

                if (choice.messageContent != null)
                    choice.messageContent = Sydalio.getString((buildLocalizationKey(activityId, revisionId, stepIdentifier) + "_options_" + enumeration.get(m).optionId + "_messageBody"), enumeration.get(m).messageContent);

            }

            Object answerValue = choice.value;
            if (answerValue instanceof String) {
                // Translated label first, original label second, then the value stored answers are
                // compared against.
                choices[m] = new Choice<>(choice.label, /* answer choice text*/
                        displayText,  /* answer choice text detail*/
                        (String) answerValue, /*value use to compare with stored value*/
                        choice.displayText,
                        choice.optionId,
                        choice.isMessageEnabled,
                        choice.messageContent
                );
            } else if (answerValue instanceof Number) {
                // Numeric values are truncated to int, as in buildOptions.
                choices[m] = new Choice<>(choice.label, /* answer choice text*/
                        displayText,  /* answer choice text detail*/
                        ((Number) answerValue).intValue(), /*value use to compare with stored value*/
                        choice.displayText,
                        choice.optionId,
                        choice.isMessageEnabled,
                        choice.messageContent);

            } else {
                AppLogger.error(LogTags.TAG, "String and Integer are the only supported values for generating Choices from json");
            }
        }
        // The other choice goes last and gets the array length as its value, as in buildOptions.
        if (otherFlag && !(null == otherOptionId)) {
            choices[enumeration.size()] = new Choice<>(otherText1, choices.length, otherOptionId, otherFlag2, otherText2);
        }
        return choices;
    }

    /**
     * Same as buildChoices except that an option value that is neither String nor Number throws,
     * stopping construction of the whole task. MultiChoice and Boolean use this version.
     */
    private Choice[] buildChoicesStrict(List<TaskModel.EnumerationModel> enumeration, boolean otherFlag, boolean otherFlag2, String otherText1, String otherText2, String otherOptionId, String activityId, String revisionId, String stepIdentifier) {
        Choice[] choices = (otherFlag && !(null == otherOptionId)) ? new Choice[(enumeration.size() + 1)] : new Choice[enumeration.size()];

        for (int m = 0; m < enumeration.size(); m++) {

            TaskModel.EnumerationModel choice = enumeration.get(m);
            String displayText = choice.label; /* default answer choices are in label field */

            if (LanguageConfirmationActivity.isLanguageConfirmed()) {

                if (choice.label != null)
                    choice.label = Sydalio.getString((buildLocalizationKey(activityId, revisionId, stepIdentifier) + "_options_" + enumeration.get(m).optionId + "_body"), enumeration.get(m).label);

                if (choice.displayText != null)
                    choice.displayText = Sydalio.getString((buildLocalizationKey(activityId, revisionId, stepIdentifier) + "_options_" + enumeration.get(m).optionId + "_formattedBody"), enumeration.get(m).displayText);

                if (choice.messageContent != null)
                    choice.messageContent = Sydalio.getString((buildLocalizationKey(activityId, revisionId, stepIdentifier) + "_options_" + enumeration.get(m).optionId + "_messageBody"), enumeration.get(m).messageContent);

            }

            Object answerValue = choice.value;
            if (answerValue instanceof String) {
                choices[m] = new Choice<>(choice.label, /* answer choice text*/
                        displayText,  /* answer choice text detail*/
                        (String) answerValue, /*value use to compare with stored value*/
                        choice.displayText,
                        choice.optionId,
                        choice.isMessageEnabled,
                        choice.messageContent
                );
            } else if (answerValue instanceof Number) {
                choices[m] = new Choice<>(choice.label, /* answer choice text*/
                        displayText,  /* answer choice text detail*/
                        ((Number) answerValue).intValue(), /*value use to compare with stored value*/
                        choice.displayText,
                        choice.optionId,
                        choice.isMessageEnabled,
                        choice.messageContent);

            } else {
                throw new RuntimeException("String and Integer are the only supported values for generating Choices from json");
            }
        }
        if (otherFlag && !(null == otherOptionId)) {
            choices[enumeration.size()] = new Choice<>(otherText1, choices.length, otherOptionId, otherFlag2, otherText2);
        }
        return choices;
    }

    /**
     * Maps constraints.type to an answer format. Several cases also change the model: they
     * translate labels or options, override date and time formats, and register branching data in
     * stepModelMap, recursiveRules and endQuesMap. An unknown type is logged and gets
     * UnknownAnswerFormat.
     */
    private AnswerFormat createAnswerFormat(Context context, TaskModel.StepModel step, String activityId, String revisionId) {
        String type = step.constraints.type;
        AnswerFormat answerFormat;
        switch (type) {
            // Works out the allowed date window. Days before and after an anchor date override the
            // plain start and end dates. Dates marked as current use the UAT time-travel date when
            // that preference is on and set, and the real clock otherwise.
            case "Date": {
                Date minDate = step.constraints.startDate;
                Date maxDate = step.constraints.endDate;
                Date defaultDate = null, targetDate, startDate, endDate;
                // defaultDate is only the end-date fallback; it stays null unless the end is tied
                // to the current date.
                if (step.constraints.useEndCurrentDate) {
                    if (Boolean.TRUE.equals(PreferenceCache.get(PrefKeys.isUatTimeTraveling)) && PreferenceCache.get(PrefKeys.uatTimeTravelDate) != null)
                        defaultDate = (PreferenceCache.get(PrefKeys.uatTimeTravelDate));
                    else defaultDate = new Date();
                }
                if (step.constraints.useStartCurrentDate) {
                    if (Boolean.TRUE.equals(PreferenceCache.get(PrefKeys.isUatTimeTraveling)) && PreferenceCache.get(PrefKeys.uatTimeTravelDate) != null)
                        minDate = (PreferenceCache.get(PrefKeys.uatTimeTravelDate));
                    else minDate = new Date();
                }
                // An explicit target date below overrides one derived from the current date.
                if (step.constraints.useTargetCurrentDate) {
                    if (Boolean.TRUE.equals(PreferenceCache.get(PrefKeys.isUatTimeTraveling)) && PreferenceCache.get(PrefKeys.uatTimeTravelDate) != null)
                        targetDate = (PreferenceCache.get(PrefKeys.uatTimeTravelDate));
                    else targetDate = new Date();
                } else targetDate = null;
                if (step.constraints.targetDate != null) {
                    targetDate = step.constraints.targetDate;
                }
                // An explicit start date wins over a current-date minimum, which is only used when
                // the model has no start date.
                if (step.constraints.startDate != null) {
                    startDate = step.constraints.startDate;
                } else startDate = minDate;

                if (step.constraints.endDate != null) {
                    endDate = step.constraints.endDate;
                } else endDate = defaultDate;

                // With a target date T, daysBefore 3 and daysAfter 0, the window runs from
                // DateUtils.getDayBefore(T, 3) to DateUtils.getDayAfter(T, 0). A negative day
                // count falls back to the plain start or end date.
                if ((targetDate != null) && (step.constraints.daysBefore >= 0)) {
                    minDate = DateUtils.getDayBefore(targetDate, step.constraints.daysBefore);
                } else minDate = startDate;
                // A negative hour offset becomes 0.
                int mHoursBefore = (step.constraints.hoursBefore > 0) ? step.constraints.hoursBefore : 0;
                int mHoursAfter = (step.constraints.hoursAfter > 0) ? step.constraints.hoursAfter : 0;
                if ((targetDate != null) && (step.constraints.daysAfter >= 0)) {
                    maxDate = DateUtils.getDayAfter(targetDate, step.constraints.daysAfter);
                } else maxDate = endDate;
                // The model's date format is replaced with the device's format, so the date
                // pattern configured in the survey is not used.
                if (!MainApp.deviceDateFormatUtils.getDateFormatByTimeZone().equals(step.constraints.dateFormat)) {
                    step.constraints.dateFormat = MainApp.deviceDateFormatUtils.getDateFormatByTimeZone();
                }
                // Settings go to DateAnswerFormat as a map keyed by these string constants; Date
                // style uses no time format.
                Map<String, Object> constraints = new HashMap<>();
                constraints.put("ANSWER_FORMAT_STYLE", AnswerFormat.DateAnswerStyle.Date);
                constraints.put("DATE_FORMAT", step.constraints.dateFormat);
                constraints.put("TIME_FORMAT", "");
                constraints.put("START_DATE", minDate);
                constraints.put("END_DATE", maxDate);
                constraints.put("TARGET_DATE", targetDate);
                constraints.put("TYPE", type);
                constraints.put("START_TIME", step.constraints.startTime);
                constraints.put("END_TIME", step.constraints.endTime);
                constraints.put("HOURS_BEFORE", mHoursBefore);
                constraints.put("HOURS_AFTER", mHoursAfter);
                constraints.put("IS_DATA_CHECK_CONFIGURED", step.isDataCheckConfigured);
                constraints.put("DATA_EDIT_CHECKS", step.dataEditChecks);
                constraints.put("TIME_RANGE", step.constraints.timeRange);
                constraints.put("DATE_RANGE", step.constraints.dateRange);
                constraints.put("SHOW_DATE_RANGE", step.constraints.showDateRange);
                constraints.put("SHOW_TIME_RANGE", step.constraints.showTimeRange);
                answerFormat = new DateAnswerFormat("Date", constraints, step.constraints.startTime, step.constraints.endTime);
            }
            break;
            // Same window logic as the Date case, plus the time format, which is also forced to
            // the device's current time format.
            case "DateTime": {
                Date minDate = step.constraints.startDate;

                Date maxDate = step.constraints.endDate;

                Date defaultDate = null, targetDate, startDate, endDate;
                if (step.constraints.useEndCurrentDate) {
                    if (Boolean.TRUE.equals(PreferenceCache.get(PrefKeys.isUatTimeTraveling)) && PreferenceCache.get(PrefKeys.uatTimeTravelDate) != null)
                        defaultDate = (PreferenceCache.get(PrefKeys.uatTimeTravelDate));
                    else defaultDate = new Date();
                }
                if (step.constraints.useStartCurrentDate) {
                    if (Boolean.TRUE.equals(PreferenceCache.get(PrefKeys.isUatTimeTraveling)) && PreferenceCache.get(PrefKeys.uatTimeTravelDate) != null)
                        minDate = (PreferenceCache.get(PrefKeys.uatTimeTravelDate));
                    else minDate = new Date();
                }
                if (step.constraints.useTargetCurrentDate) {
                    if (Boolean.TRUE.equals(PreferenceCache.get(PrefKeys.isUatTimeTraveling)) && PreferenceCache.get(PrefKeys.uatTimeTravelDate) != null)
                        targetDate = (PreferenceCache.get(PrefKeys.uatTimeTravelDate));
                    else targetDate = new Date();
                } else targetDate = null;
                if (step.constraints.targetDate != null) {
                    targetDate = step.constraints.targetDate;
                }
                if (step.constraints.startDate != null) {
                    startDate = step.constraints.startDate;
                } else startDate = minDate;

                if (step.constraints.endDate != null) {
                    endDate = step.constraints.endDate;
                } else endDate = defaultDate;

                int mHoursBefore = (step.constraints.hoursBefore > 0) ? step.constraints.hoursBefore : 0;
                int mHoursAfter = (step.constraints.hoursAfter > 0) ? step.constraints.hoursAfter : 0;
                if ((targetDate != null) && (step.constraints.daysBefore >= 0)) {
                    minDate = DateUtils.getDayBefore(targetDate, step.constraints.daysBefore);
                } else minDate = startDate;
                if ((targetDate != null) && (step.constraints.daysAfter >= 0)) {
                    maxDate = DateUtils.getDayAfter(targetDate, step.constraints.daysAfter);
                } else maxDate = endDate;
                if (!MainApp.deviceDateFormatUtils.getDateFormatByTimeZone().equals(step.constraints.dateFormat)) {
                    step.constraints.dateFormat = MainApp.deviceDateFormatUtils.getDateFormatByTimeZone();
                }
                if (!MainApp.deviceDateFormatUtils.getCurrentDeviceTimeFormat().equals(step.constraints.timeFormat)) {
                    step.constraints.timeFormat = MainApp.deviceDateFormatUtils.getCurrentDeviceTimeFormat();
                }
                Map<String, Object> constraints = new HashMap<>();
                constraints.put("ANSWER_FORMAT_STYLE", AnswerFormat.DateAnswerStyle.DateAndTime);
                constraints.put("DATE_FORMAT", step.constraints.dateFormat);
                constraints.put("TIME_FORMAT", step.constraints.timeFormat);
                constraints.put("START_DATE", minDate);
                constraints.put("END_DATE", maxDate);
                constraints.put("TARGET_DATE", targetDate);
                constraints.put("TYPE", type);
                constraints.put("START_TIME", step.constraints.startTime);
                constraints.put("END_TIME", step.constraints.endTime);
                constraints.put("HOURS_BEFORE", mHoursBefore);
                constraints.put("HOURS_AFTER", mHoursAfter);
                constraints.put("IS_DATA_CHECK_CONFIGURED", step.isDataCheckConfigured);
                constraints.put("DATA_EDIT_CHECKS", step.dataEditChecks);
                constraints.put("TIME_RANGE", step.constraints.timeRange);
                constraints.put("DATE_RANGE", step.constraints.dateRange);
                constraints.put("SHOW_DATE_RANGE", step.constraints.showDateRange);
                constraints.put("SHOW_TIME_RANGE", step.constraints.showTimeRange);
                answerFormat = new DateAnswerFormat("DateTime", constraints, step.constraints.startTime, step.constraints.endTime);
            }
            break;
            // A time-only question has no date window; start, end and target dates are passed as
            // null and only time bounds and hour offsets apply.
            case "Time": {
                int mHoursBefore = (step.constraints.hoursBefore > 0) ? step.constraints.hoursBefore : 0;
                int mHoursAfter = (step.constraints.hoursAfter > 0) ? step.constraints.hoursAfter : 0;
                if (!MainApp.deviceDateFormatUtils.getCurrentDeviceTimeFormat().equals(step.constraints.timeFormat)) {
                    step.constraints.timeFormat = MainApp.deviceDateFormatUtils.getCurrentDeviceTimeFormat();
                }
                Map<String, Object> constraints = new HashMap<>();
                constraints.put("ANSWER_FORMAT_STYLE", AnswerFormat.DateAnswerStyle.TimeOfDay);
                constraints.put("DATE_FORMAT", "");
                constraints.put("TIME_FORMAT", step.constraints.timeFormat);
                constraints.put("START_DATE", null);
                constraints.put("END_DATE", null);
                constraints.put("TARGET_DATE", null);
                constraints.put("TYPE", type);
                constraints.put("START_TIME", step.constraints.startTime);
                constraints.put("END_TIME", step.constraints.endTime);
                constraints.put("HOURS_BEFORE", mHoursBefore);
                constraints.put("HOURS_AFTER", mHoursAfter);
                constraints.put("IS_DATA_CHECK_CONFIGURED", step.isDataCheckConfigured);
                constraints.put("DATA_EDIT_CHECKS", step.dataEditChecks);
                constraints.put("TIME_RANGE", step.constraints.timeRange);
                constraints.put("DATE_RANGE", step.constraints.dateRange);
                constraints.put("SHOW_DATE_RANGE", step.constraints.showDateRange);
                constraints.put("SHOW_TIME_RANGE", step.constraints.showTimeRange);
                answerFormat = new DateAnswerFormat("Time", constraints, step.constraints.startTime, step.constraints.endTime);
            }
            break;
            // NumberScale and CustomScale share the VAS label handling: originals are cloned, the
            // model's labels are translated in place, and both sets go to the format.
            case "NumberScale":
            case "CustomScale": {
                AnswerFormat.Direction direction = "vertical".equalsIgnoreCase(step.constraints.direction) ? AnswerFormat.Direction.Vertical : AnswerFormat.Direction.Horizontal;
                String minLabel = step.constraints.minLabel;
                String maxLabel = step.constraints.maxLabel;
                String resultLabel = step.constraints.resultLabel;
                String[] labels = (step.constraints.labels != null) ? step.constraints.labels.clone() : null;
                String[] formattedLabels = (step.constraints.formattedLabels != null) ? step.constraints.formattedLabels.clone() : null;

                if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                    if (step.constraints.labels != null) {
                        for (int i = 0; i < step.constraints.labels.length; i++) {
                            step.constraints.labels[i] = Sydalio.getString((buildLocalizationKey(activityId, revisionId, step.identifier) + "_labels_" + i + "_label"), step.constraints.labels[i]);
                        }
                    }
                    if (step.constraints.formattedLabels != null) {
                        for (int i = 0; i < step.constraints.formattedLabels.length; i++) {
                            step.constraints.formattedLabels[i] = Sydalio.getString((buildLocalizationKey(activityId, revisionId, step.identifier) + "_formattedLabels_" + i + "_label"), step.constraints.formattedLabels[i]);
                        }
                    }
                    if (!TextUtils.isEmpty(step.constraints.minLabel)) {
                        minLabel = Sydalio.getString((buildLocalizationKey(activityId, revisionId, step.identifier) + "_minValueLabel"), step.constraints.minLabel);
                    }
                    if (!TextUtils.isEmpty(step.constraints.maxLabel)) {
                        maxLabel = Sydalio.getString((buildLocalizationKey(activityId, revisionId, step.identifier) + "_maxValueLabel"), step.constraints.maxLabel);

                    }
                    if (step.constraints.resultLabel != null) {
                        resultLabel = Sydalio.getString((buildLocalizationKey(activityId, revisionId, step.identifier) + "_resultLabel"), step.constraints.resultLabel);
                    }
                }
                answerFormat = new ScaleAnswerFormat(direction, step.constraints.minValue.intValue(), step.constraints.maxValue.intValue(),
                        minLabel, maxLabel, resultLabel, step.constraints.defaultValue,
                        step.constraints.showMidValue, step.constraints.labels, step.constraints.intervals, type,
                        step.constraints.scaleDisplayType, step.constraints.type, step.constraints.subType,
                        step.constraints.formattedLabels, labels, formattedLabels,
                        step.hideScale, step.constraints.defaultPointerPosition, step.isDataCheckConfigured, step.dataEditChecks, newLayout,
                        step.constraints.isscaleType, step.constraints.isNumericRatingScale);
            }
            break;
            // Text answers take the line mode and maximum length from constraints.
            case "Text":
            case "String": {
                answerFormat = new TextAnswerFormat(step.isDataCheckConfigured, step.dataEditChecks);
                ((TextAnswerFormat) answerFormat).setIsMultipleLines(step.constraints.multipleLines);
                ((TextAnswerFormat) answerFormat).setMaximumLength(step.constraints.textLimit);
            }
            break;
            // Bounds come from the soft min and max when hasSoftMinMax is set, with a non-Number
            // soft value counting as 0, and from min and max otherwise.
            case "Integer": {
                int softMin = 0;
                int softMax = 0;
                if (step.constraints.hasSoftMinMax) {
                    softMin = step.constraints.softminValue instanceof Number ? step.constraints.softminValue.intValue() : 0;
                    softMax = step.constraints.softmaxValue instanceof Number ? step.constraints.softmaxValue.intValue() : 0;
                } else {
                    softMin = step.constraints.minValue.intValue();
                    softMax = step.constraints.maxValue.intValue();
                }
                boolean allownegative = step.constraints.allowNegative;
                // When negatives are not allowed, a bound of exactly -1 becomes 0; for example min
                // -1 and max 100 give 0 to 100.
                if (!allownegative) {
                    softMin = softMin == -1 ? 0 : softMin;
                    softMax = softMax == -1 ? 0 : softMax;
                }
                // Without hasMinMax both bounds are 0, whatever was computed above.
                if (!step.constraints.hasMinMax) {
                    softMin = 0;
                    softMax = 0;
                }
                answerFormat = new IntegerAnswerFormat((long) softMin, (long) softMax, allownegative, step.constraints.allowDecimals, step.isDataCheckConfigured, step.dataEditChecks);
                if (step.constraints.textLimit > 0)
                    ((IntegerAnswerFormat) answerFormat).setTextLimit(step.constraints.textLimit);
                ((IntegerAnswerFormat) answerFormat).hasMinMax(step.constraints.hasMinMax);
                // The flag is recorded only for numeric questions; getStepAfterStep reads it
                // before evaluating a numeric step's rules.
                if (step.isAdvanceBranching != null)
                    stepModelMap.put(step.identifier, step.isAdvanceBranching);

            }
            break;
            // Same bound rules as Integer, in double precision; the number of decimal places comes
            // from constraints.decimalValue.
            case "Decimal": {
                double softMin = 0;
                double softMax = 0;
                if (step.constraints.hasSoftMinMax) {
                    softMin = step.constraints.softminValue instanceof Number ? step.constraints.softminValue.doubleValue() : 0;
                    softMax = step.constraints.softmaxValue instanceof Number ? step.constraints.softmaxValue.doubleValue() : 0;
                } else {
                    softMin = step.constraints.minValue.doubleValue();
                    softMax = step.constraints.maxValue.doubleValue();
                }
                boolean allownegative = step.constraints.allowNegative;
                if (!allownegative) {
                    softMin = softMin == -1 ? 0 : softMin;
                    softMax = softMax == -1 ? 0 : softMax;
                }
                if (!step.constraints.hasMinMax) {
                    softMin = 0;
                    softMax = 0;
                }
                answerFormat = new DecimalAnswerFormat(softMin, softMax, allownegative, step.constraints.decimalValue, step.isDataCheckConfigured, step.dataEditChecks);
                if (step.constraints.textLimit > 0)
                    ((DecimalAnswerFormat) answerFormat).setTextLimit(step.constraints.textLimit);
                ((DecimalAnswerFormat) answerFormat).setHasMinMax(step.constraints.hasMinMax);
                if (step.isAdvanceBranching != null)
                    stepModelMap.put(step.identifier, step.isAdvanceBranching);
            }
            break;
            case "Email":
                answerFormat = new EmailAnswerFormat();
                break;
            case "Duration":
                answerFormat = new DurationAnswerFormat(step.constraints.step, step.constraints.durationUnit);
                break;

            // The older Scale type translates only its per-index labels; min, max and result
            // labels are used untranslated.
            case "Scale": {
                AnswerFormat.Direction direction = "vertical".equalsIgnoreCase(step.constraints.direction) ? AnswerFormat.Direction.Vertical : AnswerFormat.Direction.Horizontal;
                if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                    if (step.constraints.labels != null) {
                        for (int i = 0; i < step.constraints.labels.length; i++) {
                            step.constraints.labels[i] = Sydalio.getString((buildLocalizationKey(activityId, revisionId, step.identifier) + "_labels_" + i + "_label"), step.constraints.labels[i]);
                        }
                    }
                }
                answerFormat = new ScaleAnswerFormat(direction, step.constraints.minValue.intValue(), step.constraints.maxValue.intValue(),
                        step.constraints.minLabel, step.constraints.maxLabel, step.constraints.resultLabel, step.constraints.defaultValue,
                        step.constraints.showMidValue, step.constraints.labels, step.constraints.intervals, type, step.constraints.scaleDisplayType, step.isDataCheckConfigured, step.dataEditChecks, step.constraints.type, step.constraints.subType, newLayout, step.constraints.isscaleType, step.constraints.isNumericRatingScale);
            }
            break;
            // Option keys depend on whether an option has an id: with one,
            // "_options_<id>_displaytext" or "_label"; without one, a running count of id-less
            // options from 1. For options [id x, no id, no id] the keys use x, 1 and 2.
            case "MultiChoice":
                if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                    int count = 0;
                    for (int m = 0; m < step.constraints.enumeration.size(); m++) {
                        if (step.constraints.enumeration.get(m).optionId != null) {
                            if (step.constraints.enumeration.get(m).displayText != null) {
                                step.constraints.enumeration.get(m).displayText = Sydalio.getString((buildLocalizationKey(activityId, revisionId, step.identifier) + "_options_" + step.constraints.enumeration.get(m).optionId + "_displaytext"), step.constraints.enumeration.get(m).displayText);
                            } else {
                                step.constraints.enumeration.get(m).displayText = Sydalio.getString((buildLocalizationKey(activityId, revisionId, step.identifier) + "_options_" + step.constraints.enumeration.get(m).optionId + "_label"), step.constraints.enumeration.get(m).label);
                            }
                        } else {
                            count++;
                            if (step.constraints.enumeration.get(m).displayText != null) {
                                step.constraints.enumeration.get(m).displayText = Sydalio.getString((buildLocalizationKey(activityId, revisionId, step.identifier) + "_options_" + count + "_label"), step.constraints.enumeration.get(m).displayText);
                            } else {
                                step.constraints.enumeration.get(m).displayText = Sydalio.getString((buildLocalizationKey(activityId, revisionId, step.identifier) + "_options_" + count + "_label"), step.constraints.enumeration.get(m).label);
                            }
                        }
                    }
                }
                // allowMultiple picks multiple or single choice; the choices are built by the
                // strict builder, so an unsupported option value throws.
                ChoiceAnswerFormat choiceAnswerFormat = new ChoiceAnswerFormat(
                        step.constraints.allowMultiple ? AnswerFormat.ChoiceAnswerStyle.MultipleChoice : AnswerFormat.ChoiceAnswerStyle.SingleChoice,
                        step.constraints.multipleSelection, buildChoicesStrict(step.constraints.enumeration,
                        step.displayOtherOptionContentField,
                        step.displayOtherCommentSelectedField,
                        step.otherOptionContentField,
                        step.otherCommentSelectedField,
                        step.otherOptionId,
                        activityId,
                        revisionId, step.identifier));
                answerFormat = choiceAnswerFormat;
                QuestionStep multichoiseQuestionStep = new QuestionStep(step.identifier, step.prompt, step.formattedBody, choiceAnswerFormat, step.tempTitle, step.constraints.multipleSelection);
                multichoiseQuestionStep.setmultipleSelection(step.constraints.multipleSelection);
                multichoiseQuestionStep.setDataconfigurecheck(step.isDataCheckConfigured);
                multichoiseQuestionStep.setDataEditChecks(step.dataEditChecks);

                // Recursive branching is registered only when the step has a recursive flag, the
                // constraints carry recursive rules and advance branching is exactly TRUE.
                if (step.isRecursiveBranching != null && step.constraints.recursiveRules != null) {
                    if (Boolean.TRUE.equals(step.constraints.isAdvanceBranching)) {
                        recursiveRules.put(step.identifier, new BranchingData(step.isRecursiveBranching, step.constraints.recursiveRules));
                    }
                }
                // The loop end question is stored even when no recursive rules were registered.
                if (step.recursiveLoopEndQuestionId != null) {
                    endQuesMap.put(step.identifier, step.recursiveLoopEndQuestionId);
                }
                break;
            // Labels "yes" and "no", in any case, are translated under shared keys "yes" and "no";
            // other labels use the per-option keys, with the same id-or-count scheme as
            // MultiChoice.
            case "Boolean":

                if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                    int count = 0;
                    for (int m = 0; m < step.constraints.enumeration.size(); m++) {
                        if (step.constraints.enumeration.get(m).optionId != null) {
                            String answerDisplayText = "";
                            if (step.constraints.enumeration.get(m).label.equalsIgnoreCase("yes")) {
                                answerDisplayText = Sydalio.getString("yes", step.constraints.enumeration.get(m).label);
                            } else if (step.constraints.enumeration.get(m).label.equalsIgnoreCase("no")) {
                                answerDisplayText = Sydalio.getString("no", step.constraints.enumeration.get(m).label);
                            } else {
                                answerDisplayText = Sydalio.getString((buildLocalizationKey(activityId, revisionId, step.identifier) + "_options_" + step.constraints.enumeration.get(m).optionId + "_label"), step.constraints.enumeration.get(m).label);
                            }
                            // The translation goes into displayText; the label itself keeps its
                            // model text here.
                            step.constraints.enumeration.get(m).displayText = answerDisplayText;

                        } else {
                            count++;
                            String answerDisplayText = "";
                            if (step.constraints.enumeration.get(m).label.equalsIgnoreCase("yes")) {
                                answerDisplayText = Sydalio.getString("yes", step.constraints.enumeration.get(m).label);
                            } else if (step.constraints.enumeration.get(m).label.equalsIgnoreCase("no")) {
                                answerDisplayText = Sydalio.getString("no", step.constraints.enumeration.get(m).label);
                            } else {
                                answerDisplayText = Sydalio.getString((buildLocalizationKey(activityId, revisionId, step.identifier) + "_options_" + count + "_label"), step.constraints.enumeration.get(m).label);
                            }

                            step.constraints.enumeration.get(m).displayText = answerDisplayText;
                        }

                    }
                }

                choiceAnswerFormat = new ChoiceAnswerFormat(AnswerFormat.ChoiceAnswerStyle.Boolean, buildChoicesStrict(step.constraints.enumeration,
                        step.displayOtherOptionContentField,
                        step.displayOtherCommentSelectedField,
                        step.otherOptionContentField,
                        step.otherCommentSelectedField,
                        step.otherOptionId,
                        activityId,
                        revisionId, step.identifier));
                answerFormat = choiceAnswerFormat;

                QuestionStep booleanQuestionStep = new QuestionStep(step.identifier,
                        step.prompt,
                        step.formattedBody,
                        choiceAnswerFormat,
                        step.tempTitle);
                booleanQuestionStep.setDataconfigurecheck(step.isDataCheckConfigured);
                booleanQuestionStep.setDataEditChecks(step.dataEditChecks);

                break;

            // DropDown uses the same option keys as MultiChoice but builds its choices with the
            // lenient builder, so a bad option value is logged rather than thrown.
            case "DropDown":
                if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                    int count = 0;
                    for (int m = 0; m < step.constraints.enumeration.size(); m++) {
                        if (step.constraints.enumeration.get(m).optionId != null) {
                            if (step.constraints.enumeration.get(m).displayText != null) {
                                step.constraints.enumeration.get(m).displayText = Sydalio.getString((buildLocalizationKey(activityId, revisionId, step.identifier) + "_options_" + step.constraints.enumeration.get(m).optionId + "_displaytext"), step.constraints.enumeration.get(m).displayText);
                            } else {
                                step.constraints.enumeration.get(m).displayText = Sydalio.getString((buildLocalizationKey(activityId, revisionId, step.identifier) + "_options_" + step.constraints.enumeration.get(m).optionId + "_label"), step.constraints.enumeration.get(m).label);
                            }
                        } else {
                            count++;
                            if (step.constraints.enumeration.get(m).displayText != null) {
                                step.constraints.enumeration.get(m).displayText = Sydalio.getString((buildLocalizationKey(activityId, revisionId, step.identifier) + "_options_" + count + "_label"), step.constraints.enumeration.get(m).displayText);
                            } else {
                                step.constraints.enumeration.get(m).displayText = Sydalio.getString((buildLocalizationKey(activityId, revisionId, step.identifier) + "_options_" + count + "_label"), step.constraints.enumeration.get(m).label);
                            }
                        }
                    }
                }
                answerFormat = new ValuePickerAnswerFormat(
                        buildChoices(step.constraints.enumeration,
                                step.displayOtherOptionContentField,
                                step.displayOtherCommentSelectedField,
                                step.otherOptionContentField,
                                step.otherCommentSelectedField,
                                step.otherOptionId,
                                activityId,
                                revisionId, step.identifier),
                        step.constraints.type,
                        step.isDataCheckConfigured,
                        step.dataEditChecks);
                break;

            // A ValuePicker question is answered with a plain text format.
            case "ValuePicker":
                answerFormat = new TextAnswerFormat(step.isDataCheckConfigured, step.dataEditChecks);
                break;

            // Image questions use per-language option sets when the model has them and the plain
            // enumeration otherwise.
            case "Image": {
                // The language id comes from the cached preferences; the per-language builder
                // falls back to English when it matches no entry.
                String languageId = PreferenceCache.getPreferences(true).getString("languageId", "");
                if (step.constraints.languagaImageOptions != null) {
                    answerFormat = new ImageAnswerFormat(
                            step.constraints.allowMultiple ? AnswerFormat.ChoiceAnswerStyle.MultipleChoice : AnswerFormat.ChoiceAnswerStyle.SingleChoice, AnswerFormat.Direction.Vertical,
                            buildLanguageOptions(
                                    languageId,
                                    step.isUseEnglishImage,
                                    step.constraints.languagaImageOptions,
                                    step.displayOtherOptionContentField,
                                    step.displayOtherCommentSelectedField,
                                    step.otherOptionContentField,
                                    step.otherCommentSelectedField,
                                    step.otherOptionId));
                } else {
                    answerFormat = new ImageAnswerFormat(
                            step.constraints.allowMultiple ? AnswerFormat.ChoiceAnswerStyle.MultipleChoice : AnswerFormat.ChoiceAnswerStyle.SingleChoice, AnswerFormat.Direction.Vertical,
                            buildOptions(
                                    step.constraints.enumeration,
                                    step.displayOtherOptionContentField,
                                    step.displayOtherCommentSelectedField,
                                    step.otherOptionContentField,
                                    step.otherCommentSelectedField,
                                    step.otherOptionId));
                }
                QuestionStep imageQuestionStep = new QuestionStep(step.identifier,
                        step.prompt, step.formattedBody, answerFormat, step.tempTitle);

                imageQuestionStep.setDataconfigurecheck(step.isDataCheckConfigured);
                imageQuestionStep.setDataEditChecks(step.dataEditChecks);
                // Same registration conditions as MultiChoice, checked in a different order.
                if (step.isRecursiveBranching != null) {
                    if (step.constraints.recursiveRules != null && Boolean.TRUE.equals(step.constraints.isAdvanceBranching)) {
                        recursiveRules.put(step.identifier, new BranchingData(step.isRecursiveBranching, step.constraints.recursiveRules));
                    }
                }
                if (step.recursiveLoopEndQuestionId != null) {
                    endQuesMap.put(step.identifier, step.recursiveLoopEndQuestionId);
                }
            }
            break;
            // The error message is joined with the type by string concatenation, so the type
            // appears after the "%s" text.
            default: {
                AppLogger.error(LogTags.TAG, "Survey question has answer type not supported: %s" + type);
                answerFormat = new UnknownAnswerFormat();
            }
            break;
        }
        return answerFormat;
    }

    /**
     * Puts a display-name step at the front of the static order only. The first
     * getStepAfterStep(null) rebuilds the dynamic list from the whole static list, so the new step
     * is shown first. Calling it again reuses the same identifier.
     */
    public void addDisplayNameStep(String addTaskTile){
        Step displayNameStep = new DisplayNameStep("DisplayNameStep");
        steps.put("DisplayNameStep",displayNameStep);
        displayNameStep.setActionTitle(addTaskTile);
        staticStepIdentifiers.add(0,"DisplayNameStep");

    }

    /**
     * Does nothing unless the model enabled the daily summary; a null summary is replaced with an
     * empty one. It also inserts at index 0, so if addDisplayNameStep was called first, the order
     * becomes daily summary, display name, then the survey steps.
     */
    public void addDailySummaryStep(CompletionSummary dailySummary, TaskSchedule taskSchedule) {
        if (showDailySummary) {
            if (dailySummary == null) {
                dailySummary = new CompletionSummary();
            }

            DailySummaryStep dailySummaryStep = new DailySummaryStep("daily_summary_step",
                    dailySummary,
                    taskSchedule);
            steps.put("daily_summary_step", dailySummaryStep);
            staticStepIdentifiers.add(0, "daily_summary_step");
        }
    }

    /**
     * Gives the "n of m" text only for steps whose sequence is within stepCount; a step with
     * sequence 11 in a 10-step count gets null.
     */
    @Override
    @SuppressLint("StringFormatMatches")
    public String getNumberForStep(Context context, Step step) {
        String number = null;
        if (stepCount >= step.getSequence()) {
            number = Sydalio.getString(context.getResources(), R.string.rsb_format_step_number_progress, step.getSequence(), stepCount);
        }
        return number;
    }

    /**
     * Percentage from the step's sequence: sequence 3 of 10 gives 30.0. A sequence beyond
     * stepCount gives -1.
     */
    @Override
    public double getProgressForStep(Context context, Step step) {
        double progress = -1;

        if (stepCount >= step.getSequence()) {
            progress = ((double) step.getSequence() / (double) stepCount) * 100;
        }

        return progress;
    }

    @Override
    public void validateParameters() {
    }

    /**
     * Position counts in the full static order, including prepended and skipped steps; a null step
     * or an unknown identifier gives index -1.
     */
    @Override
    public TaskProgress getProgressOfCurrentStep(Step step, TaskResult result) {
        int current;
        String id = step == null ? String.valueOf(-1) : step.getIdentifier();
        current = staticStepIdentifiers.indexOf(id);
        return new TaskProgress(current, staticStepIdentifiers.size());
    }

    /**
     * Compares the answer (rightValue) with the rule value (leftValue), so "gt" means the answer
     * is greater. With rule value 5 and answer 7, "gt", "ge" and "ne" return skipTo; "eq", "le"
     * and "lt" return null.
     */
    private <T extends Comparable<T>> String compareOrdered(String skipTo, String operator, T leftValue, T rightValue) {
        int ret = rightValue.compareTo(leftValue);

        switch (operator) {
            case "eq":
                return ret == 0 ? skipTo : null;
            case "ge":
                return ret >= 0 ? skipTo : null;
            case "gt":
                return ret > 0 ? skipTo : null;
            case "le":
                return ret <= 0 ? skipTo : null;
            case "lt":
                return ret < 0 ? skipTo : null;
            case "ne":
                return ret != 0 ? skipTo : null;
        }
        // An unrecognized operator matches nothing.
        return null;
    }

    /**
     * Only "eq" and "ne" are supported; equals is called on the rule side, so leftValue must be
     * non-null.
     */
    private <T> String compareEquality(String skipTo, String operator, T leftValue, T rightValue) {
        switch (operator) {
            case "eq":
                return leftValue.equals(rightValue)? skipTo : null;
            case "ne":
                return leftValue.equals(rightValue)? null : skipTo;
        }
        return null;
    }

    /**
     * Evaluates one rule against an answer and returns its skipTo on a match and null otherwise.
     * The comparison depends on the operator first and then on the runtime type of the answer.
     */
    private String evaluateRule(TaskModel.RuleModel rule, Object value, String currentStepIdentifier) {
        String operator = rule.operator;
        String skipTo = rule.skipTo;
        Number ruleValue = rule.value;
        Object scaleRuleValue = rule.singleValue;
        Object choicePickerRuleValue = rule.label;
        Object startValue = rule.startValue;
        Object endValue = rule.endValue;
        // The current step must be a QuestionStep, because its answer format decides how "between"
        // and string answers are compared.
        QuestionStep currentStep = (QuestionStep) steps.get(currentStepIdentifier);
        AnswerFormat answerFormat =  currentStep.getAnswerFormat();
        // Newlines and tabs are removed from text answers before any comparison.
        if (value instanceof String) {
            value = ((String) value).replace("\n","");
            value = ((String) value).replace("\t","");
        }

        // "de" matches only when there is no answer.
        if (operator.equals("de")) {
            return value == null?skipTo : null;
        } else if (operator.equals("between")) {
            // For NumberScale and integer questions, "between" is an inclusive integer range;
            // answer "4" with start "2" and end "5" matches. All three values must parse as
            // integers.
            if(answerFormat.getQuestionType().toString().equals("NumberScale") || answerFormat.getQuestionType().toString().equalsIgnoreCase(AdvanceBranchingHelper.TYPES.INTEGER.name())) {
                Number answer = Integer.parseInt(String.valueOf(value));
                Number startnumber = Integer.parseInt(String.valueOf(startValue));
                Number endnumber = Integer.parseInt(String.valueOf(endValue));
                if (answer.intValue() >= startnumber.intValue() && answer.intValue() <= endnumber.intValue()) {
                    return skipTo;
                }
            } else {
                // For other scales, "between" works on label positions: the range runs from the
                // start label's index to the end label's index.
                List<String> scaleValues = new ArrayList<>();
                int startIndex = 0;
                int endIndex = 0;
                String[] labels = ((ScaleAnswerFormat) answerFormat).getLabels();
                // A later duplicate label replaces the earlier index, and a label not found leaves
                // its index at 0.
                for (int i = 0;i < labels.length;i++) {
                    if (labels[i].equals(startValue)) {
                        startIndex = i;
                    }
                    if (labels[i].equals(endValue)) {
                        endIndex = i;
                    }
                }
                for (int j = 0;j < labels.length;j++) {
                    if (j >= startIndex && j <= endIndex) {
                        scaleValues.add(labels[j]);
                    }
                }
                // A match only needs the label to contain the answer text; with labels [Low, Mid,
                // High], start "Mid" and end "High", an answer "High" matches.
                for (String scaleVal: scaleValues) {
                    if (scaleVal.contains(value.toString()))
                        return skipTo;
                }
            }
        } else if (value instanceof Integer) {
            return compareOrdered(skipTo, operator, ruleValue.intValue(), (Integer) value);
        } else if (value instanceof Double) {
            return compareOrdered(skipTo, operator, ruleValue.doubleValue(), (Double) value);
        } else if (value instanceof Boolean) {
            // The rule value is turned into a Boolean: a Boolean is used as it is, a number is
            // false only when 0, and a string is parsed.
            Boolean compareValue;
            if ((Object) ruleValue instanceof Boolean) {
                compareValue = (Boolean) (Object) ruleValue;
            } else if (ruleValue instanceof Number) {
                compareValue = ruleValue.intValue() == 0 ? Boolean.FALSE : Boolean.TRUE;
            } else if ((Object) ruleValue instanceof String) {
                compareValue = Boolean.valueOf((String) (Object) ruleValue);
            } else {
                throw new RuntimeException("Invalid value for Boolean skip rule");
            }
            return compareEquality(skipTo, operator, compareValue, (Boolean) value);
        } else if (value instanceof String) {
            // Scale answers are compared with the rule's singleValue, drop-down answers with its
            // label, and any other text answer with its numeric value.
            if (answerFormat.getQuestionType().toString().equals("CustomScale") || answerFormat.getQuestionType().toString().equals("NumberScale")) {
                return compareEquality(skipTo, operator, scaleRuleValue, (String) value);
            } else if (answerFormat.getQuestionType().toString().equals("DropDown")) {
                return compareEquality(skipTo, operator, choicePickerRuleValue, (String) value);
            } else {
                return compareEquality(skipTo, operator, ruleValue, (String) value);
            }
        } else if (value instanceof Object[]) {
            // Only the first Integer element of a multi-selection is compared, and the method
            // returns on it; later elements are ignored.
            Object[] stored = (Object[]) value;

            for (Object store : stored) {
                if (store instanceof Integer) {
                    return compareOrdered(skipTo, operator, ruleValue.intValue(), ((Integer) store));
                }
            }
            AppLogger.error("value is", "object" + stored.length);
        } else {
            AppLogger.error(LogTags.TAG, "Unsupported answer type for smart survey rules");
        }
        return null;
    }

    /**
     * Picks the branch target for an answer. Multi-selections use the last matching rule. Integer
     * and Decimal answers match "eq" and "between" rules here. Anything else goes through
     * evaluateRule rule by rule. For a non-array value, the step must have a type in
     * surveyTypeByIdentifier.
     */
    private String resolveBranchTarget(List<TaskModel.RuleModel> ruleModelList, Object value, String currentStepIdentifier) {
        String title = "";
        if (value instanceof Object[]) {
            TaskModel.RuleModel rule = findLastMatchingRule(ruleModelList, (Object[]) value);

            // The matched rule is evaluated with its own value, so "eq", "ge" and "le" rules
            // return their skipTo while "gt", "lt" and "ne" give null. With no match the target is
            // "default", which names no step, so navigation moves to the adjacent step.
            if (rule != null)
                title = evaluateRule(rule, Integer.valueOf(rule.value), currentStepIdentifier);
            else title = "default";
        }
        else if (surveyTypeByIdentifier.get(currentStepIdentifier).equalsIgnoreCase(AdvanceBranchingHelper.TYPES.INTEGER.name()) || surveyTypeByIdentifier.get(currentStepIdentifier).equalsIgnoreCase(AdvanceBranchingHelper.TYPES.DECIMAL.name())) {
            // Numeric rules are tried in list order and the first match returns; if none matches,
            // the empty title is returned, which also leads to the adjacent step.
            for (TaskModel.RuleModel rule : ruleModelList) {
                // "eq" compares text forms ignoring case, so answer 5 matches singleValue "5" but
                // 5.0 does not.
                if (rule.operator.equals("eq")) {
                    if (String.valueOf(value).equalsIgnoreCase(String.valueOf(rule.singleValue)))
                        return rule.skipTo;
                }
                else if (rule.operator.equals("between")) {
                    // For integer questions the bounds must be Strings holding integers; for
                    // decimals any value whose text parses as a double works.
                    if (surveyTypeByIdentifier.get(currentStepIdentifier).equalsIgnoreCase(AdvanceBranchingHelper.TYPES.INTEGER.name())) {
                        if (Integer.parseInt(value.toString()) >= Integer.parseInt((String) rule.startValue) && Integer.parseInt(value.toString()) <= Integer.parseInt((String) rule.endValue))
                            return rule.skipTo;
                    } else if (surveyTypeByIdentifier.get(currentStepIdentifier).equalsIgnoreCase(AdvanceBranchingHelper.TYPES.DECIMAL.name())) {
                        if (Double.parseDouble(value.toString()) >= Double.parseDouble(rule.startValue.toString()) && Double.parseDouble(value.toString()) <= Double.parseDouble(rule.endValue.toString()))
                            return rule.skipTo;
                    }
                } else {
                    AppLogger.debug(LogTags.TAG, "Unsupported Operator for " + surveyTypeByIdentifier.get(currentStepIdentifier) + " question.");
                }
            }
        } else {
            // The first rule that returns a non-null target wins; if none does, null is returned.
            for (TaskModel.RuleModel rule : ruleModelList) {
                title = evaluateRule(rule, value, currentStepIdentifier);
                if (title != null) break;
            }
        }
        return title;
    }

    /**
     * Keeps the dynamic steps before the current one, then appends the static order from the
     * current step on. Steps an earlier branch removed after this point are restored, while
     * removals before it stay. With static [a,b,c,d], dynamic [a,d] and current d, the result is
     * [a,d].
     */
    private void rebuildDynamicSteps(String currentStepIdentifier) {
        int currentStepIndex = this.dynamicStepIdentifiers.indexOf(currentStepIdentifier);

        // A step missing from the dynamic list, including null at task start, keeps no prefix.
        if (currentStepIndex == -1) {
            currentStepIndex = 0;
        }

        List<String> temp = new ArrayList<>(this.dynamicStepIdentifiers.subList(0, currentStepIndex));
        this.dynamicStepIdentifiers = temp;

        // If the step is also missing from the static list, the whole static order is appended.
        currentStepIndex = this.staticStepIdentifiers.indexOf(currentStepIdentifier);

        if (currentStepIndex == -1) {
            currentStepIndex = 0;
        }

        this.dynamicStepIdentifiers.addAll(this.staticStepIdentifiers.subList(currentStepIndex, this.staticStepIdentifiers.size()));
    }

    /**
     * True when at least one recursive rule has both a target and a selection.
     */
    private boolean hasRecursiveRules(List<TaskModel.RecursiveRules> ruleModelList) {
        int count = 0;
        for (TaskModel.RecursiveRules rule : ruleModelList) {
            if (rule.skipTo.size() > 0 && rule.value.size() > 0)
                count = count + 1;
        }
        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Restores branch state on a backward move. The path is cleared if the step being left owns
     * recursive rules. Then the entry pushed by the most recent forward move is popped and becomes
     * the active path when no path is active. It relies on getStepAfterStep having pushed that
     * entry.
     */
    private void popRecursiveBranching(String stepIdentifier) {
        BranchingData recursiveRules = this.recursiveRules.get(stepIdentifier);
        if (recursiveRules != null && recursiveRules.getBranchingRules().size() > 0 && hasRecursiveRules(recursiveRules.getBranchingRules())) {
            if (this.recursiveBranchingSteps != null)
                this.recursiveBranchingSteps.clear();
        }
        ArrayList<String> recursiveBranchingSteps = recursiveBranchingStack.pop();
        if (this.recursiveBranchingSteps == null || this.recursiveBranchingSteps.isEmpty())
            this.recursiveBranchingSteps = recursiveBranchingSteps;

    }

    /**
     * A target counts as forward when it is at or after the current step in the static order, or
     * when either identifier is unknown there; only strictly earlier targets count as backward.
     */
    private boolean isForwardStep(String nextStep, String currentStep) {
        int currentIndex = this.staticStepIdentifiers.indexOf(currentStep);
        int branchIndex = this.staticStepIdentifiers.indexOf(nextStep);

        if (currentIndex == -1 || branchIndex == -1 || branchIndex >= currentIndex) {
            return true;
        }

        return false;
    }

    /**
     * Returns the neighbour in the dynamic order, or null at either end. Moving forward from null,
     * or from a step not in the list, gives the first entry, since -1 plus 1 is index 0.
     */
    private String findAdjacentStep(boolean movingForward, String currentStepIdentifier) {
        String stepToReturnId = null;

        if (currentStepIdentifier == null && movingForward) {
            if (!this.dynamicStepIdentifiers.isEmpty()) {
                stepToReturnId = this.dynamicStepIdentifiers.get(0);
            }
        } else {
            int currentStepIndex = this.dynamicStepIdentifiers.indexOf(currentStepIdentifier);
            int indexOffset = movingForward ? currentStepIndex + 1 : currentStepIndex - 1;

            if (movingForward) {
                if (indexOffset >= this.dynamicStepIdentifiers.size()) {
                    indexOffset = -1;
                }
            } else {
                // Moving back from the first step, or from a step not in the list, gives null.
                if (currentStepIndex < 1) {
                    indexOffset = -1;
                }
            }

            if (indexOffset != -1) {
                stepToReturnId = this.dynamicStepIdentifiers.get(indexOffset);
            }
        }

        return stepToReturnId;
    }

    /**
     * Decides the next step after currentStepModel and records history for getStepBeforeStep. It
     * tries multi-select recursive rules first, then plain rules, then no rules, then continuing
     * an active recursive path. Each path pushes exactly one entry onto recursiveBranchingStack,
     * including those that return early.
     */
    @Override
    public Step getStepAfterStep(Step currentStepModel, TaskResult taskResult) {
        String identifier = currentStepModel == null ? null : currentStepModel.getIdentifier();
        // Pushed before any branching, so even a call that ends the survey leaves an entry for the
        // backward move.
        stepsQueue.push(identifier);

        // The order is rebuilt around the current step first, so the pruning below starts from an
        // unpruned tail.
        rebuildDynamicSteps(identifier);

        String branchedStepIdentifier = null;
        List<TaskModel.RuleModel> ruleModelList = rules.get(identifier);
        boolean isTextStepEnabled = false;
        boolean isNumberStepEnabled = false;
        BranchingData recursiveRules = this.recursiveRules.get(identifier);
        // Created lazily here, so getStepBeforeStep depends on at least one forward call having
        // happened.
        if (recursiveBranchingStack == null)
            recursiveBranchingStack = new Stack<>();
        if (identifier != null) {
            // Both helper checks use the recorded question types to tell whether the current step
            // takes text or numeric input; they are skipped for the starting call, where
            // identifier is null.
            isTextStepEnabled = AdvanceBranchingHelper.INSTANCE.isTextStepEnabled(currentStepModel, identifier, surveyTypeByIdentifier);
            isNumberStepEnabled = AdvanceBranchingHelper.INSTANCE.isNumericStepEnabled(currentStepModel, identifier, surveyTypeByIdentifier);
        }

        // Multi-select branching applies only when the step has recursive rules and at least one
        // of them has both a target and a selection.
        if (recursiveRules != null && recursiveRules.getBranchingRules().size() > 0 && hasRecursiveRules(recursiveRules.getBranchingRules())) {
            Object answer = taskResult.getStepResult(identifier).getResult();
            // The selection is turned into a sorted Integer array, so rule matching does not
            // depend on the order options were picked in.
            Integer[] selected = AdvanceBranchingHelper.INSTANCE.toSortedIntegerArray(answer);
            // An unanswered selection branches nowhere and just moves on.
            if (answer == null) {
                recursiveBranchingStack.add(new ArrayList<String>());
                return resolveNextStep(branchedStepIdentifier, identifier, taskResult);
            } else if (!recursiveRules.getAdvanceBranching()) {
                List<TaskModel.RecursiveRules> rulesList =  recursiveRules.getBranchingRules();
                for (int k = 0; k < rulesList.size(); k++) {
                    if (Arrays.equals(selected, rulesList.get(k).value.toArray())) {
                        branchedStepIdentifier = rulesList.get(k).skipTo.get(0);
                        removeStepsBetween(branchedStepIdentifier, identifier);
                        break;
                    }
                }
                recursiveBranchingStack.add(new ArrayList<String>());
            } else {
                // With advance branching, the active path is rebuilt from the selection each time
                // this step is left.
                if (this.recursiveBranchingSteps == null)
                    recursiveBranchingSteps = new ArrayList<String>();
                this.recursiveBranchingSteps.clear();
                if (selected != null)
                    AdvanceBranchingHelper.INSTANCE.appendBranchedSteps(this.recursiveBranchingSteps, recursiveRules, selected);
                AppLogger.debug(LogTags.TAG, "recursiveBranchingSteps exist");
                // A path is kept only when it is non-empty and the step has a loop end question,
                // which is appended as the last stop.
                boolean hasEndIdentifier = !this.recursiveBranchingSteps.isEmpty() && endQuesMap.get(identifier) != null;
                if (hasEndIdentifier) {
                    this.recursiveBranchingSteps.add(endQuesMap.get(identifier));
                    // The next stop follows the current step in the path, or is the first entry
                    // when the current step is not in it, since indexOf gives -1 and -1 plus 1 is
                    // 0.
                    if (recursiveBranchingSteps.indexOf(identifier) + 1 < this.recursiveBranchingSteps.size()) {
                        if (recursiveBranchingSteps.contains(identifier))
                            branchedStepIdentifier = this.recursiveBranchingSteps.get(recursiveBranchingSteps.indexOf(identifier) + 1);
                        else
                            branchedStepIdentifier = this.recursiveBranchingSteps.get(0);
                        removeStepsBetween(branchedStepIdentifier, identifier);
                    }
                    // A copy is pushed so a later backward move can restore this exact path.
                    recursiveBranchingStack.add(new ArrayList<>(this.recursiveBranchingSteps));
                } else {
                    recursiveBranchingStack.add(new ArrayList<String>());
                }
            }
        } else if (ruleModelList != null && !ruleModelList.isEmpty()) {
            // Reaching the last step of an active path ends the path before this step's own rules
            // are evaluated.
            if (recursiveBranchingSteps != null) {
                if (recursiveBranchingSteps.indexOf(identifier) == recursiveBranchingSteps.size() - 1) {
                    recursiveBranchingSteps = null;
                }
            }
            recursiveBranchingStack.add(new ArrayList<String>());
            AppLogger.debug(LogTags.TAG, "Rules exist for this step");
            // Rules are evaluated against the answer only for steps that are not instruction steps
            // and not text steps, and for numeric steps only when their advance-branching flag is
            // true. Otherwise the branch below takes a rule's skipTo directly.
            if (!(currentStepModel instanceof InstructionStep) && !isTextStepEnabled && ((isNumberStepEnabled && stepModelMap.get(identifier)) || !isNumberStepEnabled)) {
                Object value = taskResult.getStepResult(identifier).getResult();
                // An empty scale answer counts as skipped, so no rule applies and navigation moves
                // to the adjacent step.
                if (steps.get(identifier) instanceof QuestionStep && ((QuestionStep) steps.get(identifier)).getAnswerFormat() instanceof ScaleAnswerFormat) {
                    if (TextUtils.isEmpty((String) value)) {
                        AppLogger.debug(LogTags.TAG, "question has branching configured but skipped for scae type");
                        return resolveNextStep(branchedStepIdentifier, identifier, taskResult);
                    }
                } else if (value == null) {
                    AppLogger.debug(LogTags.TAG, "question has branching configured but skipped");
                    return resolveNextStep(branchedStepIdentifier, identifier, taskResult);
                }
                // The result may be null or a name that matches no step; either way
                // resolveNextStep falls back to the adjacent step.
                branchedStepIdentifier = resolveBranchTarget(ruleModelList, value, identifier);
                // "END_OF_SURVEY" returns no step at once, without clearing any results.
                if (branchedStepIdentifier != null && branchedStepIdentifier.equals("END_OF_SURVEY")) {
                    return null;
                } else if (branchedStepIdentifier != null) {
                    // A branch to an image capture is redirected to its instruction step, which
                    // has the same identifier plus "1".
                    if (steps.get(branchedStepIdentifier) instanceof ImageCaptureStep)
                        branchedStepIdentifier += "1";
                    // Pruning the steps between makes the target the next dynamic step, which
                    // resolveNextStep then picks for a forward branch.
                    removeStepsBetween(branchedStepIdentifier, identifier);
                }
                AppLogger.debug(LogTags.TAG, "question has branching configured");

            } else {
                // Without answer evaluation, the last rule in the list gives the target.
                for (TaskModel.RuleModel rule : ruleModelList) {
                    branchedStepIdentifier = rule.skipTo;
                }
                if (branchedStepIdentifier != null)
                    removeStepsBetween(branchedStepIdentifier, identifier);
            }
        } else if (recursiveBranchingSteps == null || recursiveBranchingSteps.size() <= 0) {
            // No rules and no active path: plain sequential navigation.
            recursiveBranchingStack.add(new ArrayList<String>());
            AppLogger.debug(LogTags.TAG, "No rules for this step");
        } else if (recursiveBranchingSteps != null && recursiveBranchingSteps.size() > 0) {
            // Inside an active path, the next stop is the entry after the current step, or the
            // first entry if the step is not in the path.
            if (recursiveBranchingSteps.indexOf(identifier) + 1 < recursiveBranchingSteps.size()) {
                if (recursiveBranchingSteps.contains(identifier))
                    branchedStepIdentifier = recursiveBranchingSteps.get(recursiveBranchingSteps.indexOf(identifier) + 1);
                else
                    branchedStepIdentifier = recursiveBranchingSteps.get(0);
                removeStepsBetween(branchedStepIdentifier, identifier);
                recursiveBranchingStack.add(new ArrayList<>(recursiveBranchingSteps));
            } else {
                // At the end of the path it is cleared, and navigation continues in order.
                recursiveBranchingSteps = null;
                recursiveBranchingStack.add(new ArrayList<>());
            }
        }
        return resolveNextStep(branchedStepIdentifier, identifier, taskResult);
    }

    /**
     * For a forward or unknown target, the next step is the adjacent dynamic step, because
     * removeStepsBetween has already moved any forward target next to the current step. A backward
     * target is returned directly. Results of static steps jumped over going forward are cleared.
     */
    public Step resolveNextStep(String branchedStepIdentifier, String identifier, TaskResult taskResult){

        if (branchedStepIdentifier == null || isForwardStep(branchedStepIdentifier, identifier)) {
            branchedStepIdentifier = findAdjacentStep(true, identifier);
        }

        // With static [a,b,c,d] and a move from a to d, the results of b and c are removed; moves
        // of one step, backward moves and a null target clear nothing.
        clearResultsBetween(identifier, branchedStepIdentifier, taskResult);

        Step nextStep = branchedStepIdentifier == null ? null : steps.get(branchedStepIdentifier);
        return nextStep;
    }

    /**
     * Returns the step that was current when the last forward move left it, taken from the
     * history. It also restores the recursive path and rebuilds the dynamic order around the
     * current step.
     */
    @Override
    public Step getStepBeforeStep(Step currentStepModel, TaskResult taskResult) {
        Step previousStep = null;
        String identifier = currentStepModel == null ? null : currentStepModel.getIdentifier();
        String identifer = null;
        if (!stepsQueue.empty()) {
            identifer = stepsQueue.pop();
            // If the top entry is the current step itself, for example after a forward call from b
            // returned no step, that entry is dropped and the one under it used. With history
            // [null,a,b] and current b, the result is a.
            if (identifer != null && identifer.equals(identifier))
                identifer = stepsQueue.pop();

        }
        popRecursiveBranching(identifier);
        rebuildDynamicSteps(identifier);
        // Popping the initial null entry yields no previous step.
        return identifer != null ? steps.get(identifer) : previousStep;
    }

    @Override
    public Step getStepWithIdentifier(String identifier) {
        return steps.get(identifier);
    }

    /**
     * Builds the prefix for per-step translation keys: revision "R" and step "q1" give "R_q1", no
     * revision gives the activity id and "_q1", and no activity id gives just "q1".
     */
    public String buildLocalizationKey(String activityId, String revisionId, String stepIdentifier) {
        if (activityId == null)
            return stepIdentifier;
        else {
            return (revisionId != null ? revisionId : activityId) + "_" + stepIdentifier;
        }
    }

    /**
     * Title keys are the revision plus "_name" when a revision exists, otherwise the identifier
     * plus "_taskTitle".
     */
    public String buildTitleKey(String identifier, String revisionId) {
        if (revisionId != null)
            return revisionId + "_name";
        else
            return identifier + "_taskTitle";
    }

    /**
     * Collects every (selected value, rule) pair where the rule's value equals the selected
     * Integer, looping over selected values first. It returns the last pair added: the last
     * matching selected value, and for it the last matching rule. Selection is by position in the
     * list; the stored priority is not compared here. Returns null when nothing matches.
     */
    private TaskModel.RuleModel findLastMatchingRule(List<TaskModel.RuleModel> rules, Object[] stored) {
        ArrayList<PrioritizedRule> prioritizedRules = new ArrayList<>();

        for (Object store : stored) {
            for (TaskModel.RuleModel rule : rules) {
                Object value = Integer.valueOf(rule.value);

                if (store.equals(value)) {
                    int priority = Integer.valueOf(rule.priority);
                    prioritizedRules.add(new PrioritizedRule(priority, rule));
                }
            }
        }

        return prioritizedRules.size() > 0 ? prioritizedRules.get(prioritizedRules.size() - 1).getRule() : null;
    }

    /**
     * Removes results of the steps strictly between the two in static order, when the branch jumps
     * forward by more than one step.
     */
    private void clearResultsBetween(String currentStep, String branchedStep, TaskResult result) {

        int current = staticStepIdentifiers.indexOf(currentStep);
        int branched = staticStepIdentifiers.indexOf(branchedStep);

        if (branched - current > 1) {

            Map<String, StepResult> results = result.getResults();
            // the branch skips steps; clear the results of the skipped ones

            for (int i = current + 1; i < branched; i++) {
                // While an active recursive path contains the current step, results are kept, so
                // answers along the loop stay.
                if ((null == recursiveBranchingSteps) || (null != recursiveBranchingSteps && !recursiveBranchingSteps.contains(currentStep)))
                    results.remove(staticStepIdentifiers.get(i));
            }
            result.setResults(results);
        }
    }

    /**
     * Removes the dynamic entries between the current step and a later branch target, so the
     * target follows the current step directly. With dynamic [a,b,c,d], current a and target d,
     * the list becomes [a,d]. It does nothing when either step is missing or the target is not
     * after the current step.
     */
    private void removeStepsBetween(String branchedStep, String currentStep) {
        int currentIndex = this.dynamicStepIdentifiers.indexOf(currentStep);
        int branchIndex = this.dynamicStepIdentifiers.indexOf(branchedStep);

        if (currentIndex == -1 || branchIndex == -1 || branchIndex <= currentIndex)
            return;

        // The target's index is known to be after the current one, so this loop stops once the
        // target follows the current step.
        while (!this.dynamicStepIdentifiers.get(currentIndex + 1).equals(branchedStep))
            this.dynamicStepIdentifiers.remove(currentIndex + 1);
    }

    /**
     * The title key uses the inherited task identifier and the static revisionId, which holds the
     * revision of the most recently built SurveyTask.
     */
    @Override
    public String getTitleForStep(Context context, Step step) {
        if (LanguageConfirmationActivity.isLanguageConfirmed())
            return Sydalio.getString(buildTitleKey(identifier, revisionId), taskmodelName);
        else
            return taskmodelName;
    }

    @Override
    public String showProgressInType() {
        if (isShowProgress) {
            return showProgressType;
        } else {
            return null;
        }
    }

    /**
     * When a body exists, both prompt and body take the "_formattedBody" translation, so the
     * prompt is replaced by the body text. Otherwise the prompt alone is translated under "_body".
     * Callers save the original prompt in tempTitle before calling.
     */
    private void applyLocalizedPrompt(TaskModel.StepModel step, String activityId, String revisionId) {
        if (!TextUtils.isEmpty(step.formattedBody)) {
            step.prompt = Sydalio.getString((buildLocalizationKey(activityId, revisionId, step.identifier) + "_formattedBody"), step.formattedBody);
            step.formattedBody =  Sydalio.getString((buildLocalizationKey(activityId, revisionId, step.identifier) + "_formattedBody"), step.formattedBody);
        } else if (!TextUtils.isEmpty(step.prompt)) {
            step.prompt = Sydalio.getString((buildLocalizationKey(activityId, revisionId, step.identifier) + "_body"), step.prompt);

        }
    }
}
