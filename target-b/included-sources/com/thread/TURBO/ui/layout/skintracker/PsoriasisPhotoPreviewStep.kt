package com.thread.TURBO.ui.layout.skintracker

import org.talberia.backbone.step.Step

class PsoriasisPhotoPreviewStep(identifier: String) : Step(identifier) {

    /**
     * Read once by the layout in initialize; a null path is recorded as an empty IMAGE_PATH
     * result.
     */
    var imagePath: String? = null

    override fun getStepLayoutClass(): Class<*> {
        return PsoriasisPhotoPreviewStepLayout::class.java
    }
}
