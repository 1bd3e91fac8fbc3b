package com.thread.TURBO.ui.layout.targetlesion

import org.talberia.backbone.step.QuestionStep

class TargetLesionImagePreviewStep(s: String?) : QuestionStep(s) {
    /**
     * Must be set before the layout initializes; it is only read there.
     */
    var imagePath: String? = null
    override fun getStepLayoutClass(): Class<*> {
        return TargetLesionImagePreviewStepLayout::class.java
    }
}
