package org.talberia.backbone.model;

import json.JsonKey;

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
    @JsonKey("boolean")
    BOOLEAN("boolean"),

    /**
     * A picker of possible choices.
     */
    @JsonKey("singleChoiceText")
    SINGLE_CHOICE_TEXT("singleChoiceText"),

    /**
     * An instruction or explanation to display to the user
     */
    @JsonKey("instruction")
    INSTRUCTION("instruction");;

    //@formatter:on

    String mIdentifier;

    /**
     * The identifier must match the constant's JsonKey string. Keep both in step when adding a
     * constant.
     */
    ConsentQuestionType(String identifier) {
        mIdentifier = identifier;
    }

    public String getIdentifier() {
        return mIdentifier;
    }
}
