package com.thread.TURBO.ui.layout.telehealth

import com.thread.TURBO.common.TeleHealthAppointmentType
import org.talberia.backbone.step.QuestionStep

class SiteTeamCallVisitPhoneNumberUpdateStep(identifier: String) : QuestionStep(identifier) {

    private var selectedTimeSlot: Long = 0
    private var selectedPiId: String? = null
    private var visitType: String? = null
    private var appointmentType: TeleHealthAppointmentType? = null
    private var appointmentId: String? = null

    /**
     * Names the layout class the step framework creates to display this step.
     */
    override fun getStepLayoutClass(): Class<*> {
        return SiteTeamCallVisitPhoneNumberUpdateStepLayout::class.java
    }

    /**
     * Stays null until something assigns it; this class has no setter for it.
     */
    fun getVisitType(): String? {
        return visitType
    }
}
