package com.thread.TURBO.ui.layout.dailysummary;

import com.thread.TURBO.R;
import com.thread.TURBO.dailysummary.CompletionSummary;
import com.thread.TURBO.task_schedule.TaskSchedule;

import org.talberia.backbone.step.Step;

import app.session.ResourceUtils;

/**
 * Step that shows today's completions of a task. Its screen is DailySummaryStepLayout.
 */
public class DailySummaryStep extends Step {

    private CompletionSummary completionSummary;
    private String copyrightText;
    /**
     * Read directly by the layout; may be null.
     */
    TaskSchedule taskSchedule;

    public DailySummaryStep(String identifier,CompletionSummary completionSummary,TaskSchedule taskSchedule) {
        super(identifier);
        this.completionSummary = completionSummary;
        this.taskSchedule = taskSchedule;
        setActionTitle(ResourceUtils.getFormattedString(R.string.summary));
    }

    @Override
    public Class getStepLayoutClass() {
        return DailySummaryStepLayout.class;
    }

    public CompletionSummary getCompletionSummary() {
        return completionSummary;
    }

    public String getCopyrightText() {
        return copyrightText;
    }
}
