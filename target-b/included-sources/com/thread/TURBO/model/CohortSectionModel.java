package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.talberia.backbone.model.Cohort;

public class CohortSectionModel {

    @SerializedName("cohortSort")
    List<Cohort> cohort;

    public List<Cohort> getCohortList() {
        return cohort;
    }

    /**
     * Sorts the list in place by ascending sortOrder. A null list is left untouched. The sort is
     * stable, so cohorts with equal sortOrder keep their relative order.
     */
    public void toSort() {
        if(cohort!=null) {
            Collections.sort(cohort, new Comparator<Cohort>() {
                public int compare(Cohort o1, Cohort o2) {
                    return Integer.valueOf(o1.sortOrder).compareTo(Integer.valueOf(o2.sortOrder));
                }
            });
        }
    }
}
