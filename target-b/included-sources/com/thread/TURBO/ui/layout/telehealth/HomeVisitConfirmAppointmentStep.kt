package com.thread.TURBO.ui.layout.telehealth

import com.thread.TURBO.common.TeleHealthAppointmentType
import org.talberia.backbone.step.QuestionStep

class HomeVisitConfirmAppointmentStep(identifier: String) : QuestionStep(identifier) {
    var selectedAppointmentType: TeleHealthAppointmentType? = null;
    /**
     * Day and time positions are 1-based. Day positions past the regular dates continue into the
     * extended dates.
     */
    var selectedDayPosition: Int? = null
    var selectedTimePosition: Int? = null
    var selectedTimeSlot: Long = 0
    var address: HashMap<String, String>? = null
    var appointmentId: String? = null
    var visitType: String?=null
    override fun getStepLayoutClass(): Class<*> {
        return HomeVisitConfirmAppointmentStepLayout::class.java
    }
}
