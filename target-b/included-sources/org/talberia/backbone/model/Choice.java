package org.talberia.backbone.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Choice<T> implements Serializable {

    /**
     * Also reads the key "prompt" as an alternate name for "text".
     */
    @SerializedName(alternate = "prompt", value = "text")
    public String text;
    @SerializedName("displayText")
    private String displayText;
    @SerializedName("value")
    private T value;
    @SerializedName("optionId")
    public String optionId;
    @SerializedName("otherOptionId")
    public String otherOptionId;
    @SerializedName("isAddMessageEnabled")
    public Boolean isMessageEnabled;
    @SerializedName("messageBody")
    public String messageContent;
    @SerializedName("label")
    public String label;
    public String defVal;

    /**
     * Transient, so Java serialization skips it. Only the seven-argument constructor taking a
     * trailing messageContent sets it.
     */
    public transient String htmlText;

    /**
     * Leaves every field null, and the primitive-free fields stay that way until set.
     */
    Choice() {
    }

    public Choice(String text, T value) {
        this(text, value, null);
    }

    public Choice(String text, T value, String displayText) {
        this.text = text;
        this.value = value;
        this.displayText = displayText;
    }

    /**
     * Copies text into defVal and optionId into otherOptionId, so both start equal to the given
     * values.
     */
    public Choice(String text, T value, String optionId, boolean isMessageEnabled, String messageContent) {
        this.text = text;
        this.value = value;
        this.defVal = text;
        this.optionId = optionId;
        this.otherOptionId = optionId;
        this.isMessageEnabled = isMessageEnabled;
        this.messageContent = messageContent;

    }

    /**
     * Leaves otherOptionId and htmlText null, unlike the constructors around it.
     */
    public Choice(String text, String defVal, T value, String displayText, String optionId, String messageContent, boolean isMessageEnabled, String label) {
        this.text = text;
        this.defVal = defVal;
        this.value = value;
        this.displayText = displayText;
        this.optionId = optionId;
        this.messageContent = messageContent;
        this.isMessageEnabled = isMessageEnabled;
        this.label = label;
    }

    /**
     * Only constructor that sets htmlText, which it copies from displayText.
     */
    public Choice(String text, String defVal, T value, String displayText, String optionId, boolean isMessageEnabled, String messageContent) {
        this.text = text;
        this.defVal = defVal;
        this.value = value;
        this.displayText = displayText;
        this.optionId = optionId;
        this.isMessageEnabled = isMessageEnabled;
        this.messageContent = messageContent;
        this.htmlText = displayText;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public String getDefVal() {
        return defVal;
    }

    public void setDefVal(String defVal) {
        this.defVal = defVal;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Returns the boxed field, which is null when neither the JSON nor a constructor set it.
     * Unboxing it directly can throw.
     */
    public Boolean isMessageEnabled() {
        return isMessageEnabled;
    }

    /**
     * Takes a primitive, so this setter never stores null.
     */
    public void setMessageEnabled(boolean messageEnabled) {
        isMessageEnabled = messageEnabled;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public String getOptionId() {
        return optionId;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public String getHtmlText() {
        return htmlText;
    }
}
