package com.thread.TURBO.ui.layout.telehealth

import com.thread.TURBO.common.TeleHealthAppointmentType

import java.util.HashMap

import org.talberia.backbone.step.QuestionStep

/**
 * Holds the chosen appointment details; the nullable fields stay null until set.
 */
class CallVisitConfirmAppointmentStep(identifier: String) : QuestionStep(identifier){

    var selectedAppointmentType: TeleHealthAppointmentType? = null
    var selectedDayPosition: Int? = null
    var selectedTimePosition: Int? = null
    var selectedTimeSlot: Long = 0
    var appointmentId: String? = null
    var visitType: String? = null
    /**
     * Starts as an empty map, so callers need no null check.
     */
    var phoneNumber: HashMap<String, String> = hashMapOf()
    override fun getStepLayoutClass(): Class<*> {
        return CallVisitConfirmAppointmentStepLayout::class.java
    }
}
