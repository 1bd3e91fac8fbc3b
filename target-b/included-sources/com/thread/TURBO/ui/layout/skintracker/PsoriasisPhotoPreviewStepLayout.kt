package com.thread.TURBO.ui.layout.skintracker

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.thread.TURBO.R

import org.talberia.backbone.result.StepResult
import org.talberia.backbone.step.Step
import org.talberia.backbone.ui.callbacks.StepCallbacks
import org.talberia.backbone.ui.step.layout.StepLayout

@SuppressLint("ViewConstructor")
class PsoriasisPhotoPreviewStepLayout(context: Context) : RelativeLayout(context), StepLayout, View.OnClickListener {

    var callback: StepCallbacks? = null
    var step: Step? = null
    var stepResult: StepResult<String>? = null

    override fun getLayout(): PsoriasisPhotoPreviewStepLayout {
        return this
    }

    override fun initialize(step: Step, result: StepResult<*>?) {
        this.step = step
        // A fresh result is always built here, so any result passed in is ignored and the reported
        // path comes only from the step.
        this.stepResult = StepResult(this.step)

        LayoutInflater.from(getContext())
            .inflate(R.layout.layout_psoriasis_photo_preview, this, true)
        val ivPreview: ImageView = findViewById(R.id.iv_preview)
        val retakePhotoBtn: Button = findViewById(R.id.btn_take_another_photo)
        val nextBtn: Button = findViewById(R.id.next_btn)
        val stepObject = this.step as? PsoriasisPhotoPreviewStep
        // Works only when the step is a PsoriasisPhotoPreviewStep; any other step type yields the
        // empty path.
        val imagePath = stepObject?.imagePath ?: ""
        stepResult?.setResultForIdentifier("IMAGE_PATH", imagePath)
        Glide.with(getContext())
            .load(imagePath)
            .into(ivPreview)
        retakePhotoBtn.setOnClickListener(this)
        nextBtn.setOnClickListener(this)
    }

    override fun isBackEventConsumed(): Boolean {
        // Going back saves a null result, so the path is not kept. Returning false lets the host
        // still handle back.
        callback?.onSaveStep(StepCallbacks.ACTION_PREV, step, null)
        return false
    }

    override fun onClick(v: View?) {
        when {
            v?.id == R.id.btn_take_another_photo -> {
                // Retake goes back the same way back does, dropping this step's result.
                callback?.onSaveStep(StepCallbacks.ACTION_PREV, step, null)
            }
            v?.id == R.id.next_btn -> {
                callback?.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult)
            }
        }
    }

    override fun setCallbacks(callbacks: StepCallbacks) {
        this.callback = callbacks
    }
}
