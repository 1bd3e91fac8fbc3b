package org.talberia.backbone.model;

import com.google.gson.annotations.SerializedName;

//@formatter:off
/**
 * The ConsentQuestionType enum contains identifiers for the various possible question/answer formats
 * the user can answer for each quiz question in the consent flow
 */
@Deprecated
public enum ConsentQuestionType {

    /**
     * A true or false option.
     */
    @SerializedName("boolean")
    BOOLEAN("boolean"),

    /**
     * A picker of possible choices.
     */
    @SerializedName("singleChoiceText")
    SINGLE_CHOICE_TEXT("singleChoiceText"),

    /**
     * An instruction or explanation to display to the user
     */
    @SerializedName("instruction")
    INSTRUCTION("instruction");;

    //@formatter:on

    String mIdentifier;

    /**
     * The identifier must match the constant's SerializedName string. Keep both in step when adding a
     * constant.
     */
    ConsentQuestionType(String identifier) {
        mIdentifier = identifier;
    }

    public String getIdentifier() {
        return mIdentifier;
    }
}
