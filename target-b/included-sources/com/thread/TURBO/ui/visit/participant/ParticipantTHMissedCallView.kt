package com.thread.TURBO.ui.visit.participant

import com.jakewharton.rxbinding.view.RxView
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import com.thread.TURBO.R
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse
import com.thread.TURBO.ui.visit.VisitView

/**
 * Card shown when the participant missed a telehealth call: its button calls the study team, whose
 * number is fetched first.
 */
class ParticipantTHMissedCallView : VisitView {
    private lateinit var contactButton: Button

    constructor(context: Context?) : super(context) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initView()
    }

    private fun initView() {
        View.inflate(context, R.layout.layout_missedvideocall, this)
        contactButton = findViewById(R.id.contact)
        RxView.clicks(contactButton).subscribe { fetchPhoneNumber() }
    }

    override fun applyStatusResponse(appointmentStatusResponse: TeleHealthAppointmentStatusResponse): ParticipantTHMissedCallView {
        statusResponse = appointmentStatusResponse
        return this
    }
}
