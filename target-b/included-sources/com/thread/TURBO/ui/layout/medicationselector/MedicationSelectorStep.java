package com.thread.TURBO.ui.layout.medicationselector;

import com.thread.TURBO.model.TaskModel;

import java.util.ArrayList;
import java.util.List;

import org.talberia.backbone.answerformat.AnswerFormat;
import org.talberia.backbone.model.DataEditChecks;
import org.talberia.backbone.step.QuestionStep;

/**
 * Question answered by picking medications from the study's list, with dosage, unit and reason,
 * shown by MedicationSelectorStepLayout. Pictures taken for an answer go under dirName.
 */
public class MedicationSelectorStep extends QuestionStep {

    /**
     * Every medication of every content file, in file order.
     */
    List<TaskModel.MedicationOption> options = new ArrayList<>();
    String dirName;
    boolean isAllowOtherDosage;
    boolean dataconfigurecheck;
    List<DataEditChecks> dataEditChecks;
    String[] dosageUnitsOther;
    boolean addOtherReason;
    boolean canCollectReason;
    String[] reasons;
    boolean allowImageCollection;

    private String activityid;
    private String revisionid;

    public MedicationSelectorStep(String identifier, String title, String formattedBody,
                                  AnswerFormat answerFormat, String formattedQuestionText,
                                  List<TaskModel.Content> content, String dirName,
                                  boolean isAllowOtherDosage, boolean dataconfigurecheck,
                                  List<DataEditChecks> dataEditChecks, String[] dosageUnitsOther,
                                  boolean addOtherReason, boolean canCollectReason, String[] reasons,
                                  boolean allowImageCollection) {
        super(identifier, title, formattedBody, answerFormat, formattedQuestionText);
        if (content != null) {
            for (TaskModel.Content file : content) {
                if (file.options != null) {
                    options.addAll(file.options);
                }
            }
        }
        this.dirName = dirName;
        this.isAllowOtherDosage = isAllowOtherDosage;
        this.dataconfigurecheck = dataconfigurecheck;
        this.dataEditChecks = dataEditChecks;
        this.dosageUnitsOther = dosageUnitsOther;
        this.addOtherReason = addOtherReason;
        this.canCollectReason = canCollectReason;
        this.reasons = reasons;
        this.allowImageCollection = allowImageCollection;
    }

    @Override
    public Class getStepLayoutClass() {
        return MedicationSelectorStepLayout.class;
    }

    /**
     * The survey's activity id, the first part of the step's translation keys.
     */
    public String getActivityid() {
        return activityid;
    }

    public void setActivityid(String activityid) {
        this.activityid = activityid;
    }

    public String getRevisionid() {
        return revisionid;
    }

    public void setRevisionid(String revisionid) {
        this.revisionid = revisionid;
    }
}
