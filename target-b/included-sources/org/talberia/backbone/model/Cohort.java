package org.talberia.backbone.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Cohort implements Serializable {

    @SerializedName("cohortId")
    public String cohortId;

    @SerializedName("cohortName")
    public String cohortName;

    @SerializedName("sortOrder")
    public int sortOrder;

    @SerializedName("associatedConsent")
    private List<AssociatedConsent> associatedConsent = new ArrayList<>();


    /**
     * When the list is null this returns a new empty list, so adding to it is not kept. Otherwise
     * it returns the live list.
     */
    public List<AssociatedConsent> getAssociatedConsentList(){

        return associatedConsent == null ? new ArrayList<AssociatedConsent>() : associatedConsent;

    }


    /**
     * Sorts in place, ascending by sortOrder. The sort is stable, so equal orders keep their
     * order. A null list is left untouched.
     */
    public void toSort(){

        if(associatedConsent != null){
            Collections.sort(associatedConsent, new Comparator<AssociatedConsent>() {
                @Override
                public int compare(AssociatedConsent o1, AssociatedConsent o2) {
                    return Integer.valueOf(o1.sortOrder).compareTo(o2.sortOrder);
                }
            });
        }
    }
}
