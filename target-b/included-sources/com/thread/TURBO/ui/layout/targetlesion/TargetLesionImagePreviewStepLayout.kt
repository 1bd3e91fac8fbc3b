package com.thread.TURBO.ui.layout.targetlesion

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide
import com.thread.TURBO.R

import org.talberia.backbone.result.StepResult
import org.talberia.backbone.step.Step
import org.talberia.backbone.ui.callbacks.StepCallbacks
import org.talberia.backbone.ui.step.layout.StepLayout

@SuppressLint("ViewConstructor")
class TargetLesionImagePreviewStepLayout(context: Context) : RelativeLayout(context), StepLayout, View.OnClickListener {
    private var step: TargetLesionImagePreviewStep? = null
    private var stepResult: StepResult<*>? = null
    private var callbacks: StepCallbacks? = null
    private var imageView: AppCompatImageView? = null

    companion object {
        // Number of retakes done so far, shared across instances
        private var retakeCount: Int? = 0

        fun setRetakeCount(count: Int?) {
            retakeCount = count
        }
    }

    /**
     * Once three retakes are counted, the retake button is hidden on later previews.
     */
    private val maxRetakes = 3

    override fun getLayout(): TargetLesionImagePreviewStepLayout {
        return this
    }

    override fun initialize(step: Step, result: StepResult<*>?) {
        this.step = step as? TargetLesionImagePreviewStep
        // A result passed in is kept, so going back and forth keeps earlier answers.
        this.stepResult = result ?: StepResult<Any>(step)

        val rootView = LayoutInflater.from(context)
            .inflate(R.layout.layout_target_lesion_photo_preview, this, true)

        imageView = rootView.findViewById(R.id.imageViewPreview)

        val nextButton: Button = rootView.findViewById(R.id.button_next)
        nextButton.setOnClickListener(this)

        val retakeButton: Button = rootView.findViewById(R.id.button_take_another)
        retakeButton.setOnClickListener(this)

        if ((retakeCount ?: 0) >= maxRetakes) {
            retakeButton.visibility = View.GONE
        }

        val imagePath = this.step?.imagePath
        imageView?.let {
            Glide.with(context)
                .load(imagePath)
                .into(it)
        }
    }

    override fun isBackEventConsumed(): Boolean {
        callbacks?.onSaveStep(StepCallbacks.ACTION_PREV, step, stepResult)
        return false
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.button_next -> {
                callbacks?.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult)
            }
            R.id.button_take_another -> {
                // If the count was set to null, it stays null here and retakes stop being counted.
                retakeCount = retakeCount?.plus(1)
                // A retake reuses the back path, saving the current result with ACTION_PREV.
                isBackEventConsumed()
            }
        }
    }

    override fun setCallbacks(callbacks: StepCallbacks?) {
        this.callbacks = callbacks
    }
}
