package com.thread.TURBO.bridge.body;

import com.thread.TURBO.data.db.entity.TaskAdherence;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Holds adherence entries under the "results" key. The list stays null until setResults is called.
 */
public class AdherenceBody {
    @SerializedName("results")
    @Expose
    private List<TaskAdherence> results = null;

    public List<TaskAdherence> getResults() {
        return results;
    }

    public void setResults(List<TaskAdherence> results) {
        this.results = results;
    }
}
