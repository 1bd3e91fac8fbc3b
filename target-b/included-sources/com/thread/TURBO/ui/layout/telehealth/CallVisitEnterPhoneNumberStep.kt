package com.thread.TURBO.ui.layout.telehealth

import com.thread.TURBO.common.TeleHealthAppointmentType

import org.talberia.backbone.step.QuestionStep

/**
 * Question step that holds the visit type, chosen time slot, availability, PI and appointment id.
 * It is shown by CallVisitEnterPhoneNumberStepLayout.
 */
public class CallVisitEnterPhoneNumberStep(identifier: String) :
    QuestionStep(identifier) {

    var appointmentType: TeleHealthAppointmentType? = null
    var extendedWindowDateSelected = false
    var visitType: String? = null
    var selectedTimeSlot: Long = 0L
    var selectedAvailabilityId: String? = null
    var selectedAvailabilitySlot: String? = null
    var selectedStartTimeSlot: String? = null
    var selectedEndTimeSlot: String? = null
    var selectedPiId: String? = null
    var selectedDateSlot: String? = null
    var appointmentId: String? = null

    override fun getStepLayoutClass(): Class<*> {
        return CallVisitEnterPhoneNumberStepLayout::class.java
    }
}
