package com.thread.TURBO.task;

import com.thread.TURBO.model.TaskModel;

/**
 * A branching rule of a survey step together with the priority it was given.
 */
public class PrioritizedRule {

    private final int priority;
    private final TaskModel.RuleModel rule;

    public PrioritizedRule(int priority, TaskModel.RuleModel rule) {
        this.priority = priority;
        this.rule = rule;
    }

    public TaskModel.RuleModel getRule() {
        return rule;
    }
}
