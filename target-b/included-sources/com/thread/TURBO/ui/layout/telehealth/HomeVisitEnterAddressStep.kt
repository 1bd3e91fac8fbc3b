package com.thread.TURBO.ui.layout.telehealth

import com.thread.TURBO.common.TeleHealthAppointmentType
import org.talberia.backbone.step.QuestionStep

/**
 * Holds the chosen slot and appointment details. getStepLayoutClass makes TalbeRia render it
 * with HomeVisitEnterAddressStepLayout.
 */
class HomeVisitEnterAddressStep(identifier: String?) : QuestionStep(identifier) {
    var selectedPiId: String? = null;
    var selectedDateSlot: String? = null;
    var selectedEndTimeSlot: String? = null;
    var selectedTimeSlot: Long = 0
    var selectedStartTimeSlot: String? = null
    var selectedAvailabilitySlot: String? = null
    var selectedAvailabilityId: String? = null
    var appointmentType: TeleHealthAppointmentType? = null;
    var extendedWindowDateSelected: Boolean = false
    var appointmentId: String? = null
    var visitType: String?=null


    override fun getStepLayoutClass(): Class<*> {
        return HomeVisitEnterAddressStepLayout::class.java
    }
}
