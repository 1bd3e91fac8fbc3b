package com.thread.TURBO.dailysummary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One survey's completions on a day: each completion time (as "time*responseId") and the
 * response ids.
 */
public class CompletionSummary implements Serializable {

    public List<String> completionTimes;

    public List<String> responseIds;

    public CompletionSummary() {
        this(new ArrayList<>(), new ArrayList<>());
    }

    public CompletionSummary(List<String> completionTimes, List<String> responseIds) {
        this.completionTimes = completionTimes;
        this.responseIds = responseIds;
    }

    public List<String> getCompletionTimes() {
        return completionTimes;
    }
}
