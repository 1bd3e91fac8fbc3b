package com.thread.TURBO.ui.layout.spirometer;

import org.talberia.backbone.step.Step;

/**
 * Custom Step to handle all thank you steps
 */

public class    ThankYouStep extends Step   {

    /**
     * taskId, prompt and imageUrl are package-private; ThankYouStepLayout reads them directly.
     */
    String taskId;
    private String descText;
    String prompt;
    String imageUrl;
    private String copyrightText;

    /**
     * Leaves every text null, so the layout shows only its defaults.
     */
    public ThankYouStep(String identifier) {
        super(identifier);
    }

    public String getCopyrightText() {
        return copyrightText;
    }

    @Override
    public Class getStepLayoutClass() {
        return ThankYouStepLayout.class;
    }

    /**
     * Returns descText, which the layout renders as HTML.
     */
    @Override
    public String getText() {
        return descText;
    }

    public void setCopyrightText(String copyrightText) {
        this.copyrightText = copyrightText;
    }

    public ThankYouStep(String taskId, String identifier, String descText, String prompt, String imageUrl) {
        super(identifier);
        this.descText = descText;
        this.prompt = prompt;
        this.imageUrl = imageUrl;
        this.taskId = taskId;
    }
}
