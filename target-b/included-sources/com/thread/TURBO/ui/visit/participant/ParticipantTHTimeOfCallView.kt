package com.thread.TURBO.ui.visit.participant

import android.content.Context
import com.thread.TURBO.R

/**
 * Card shown when a telehealth appointment is due: the participant joins the video call, or says
 * they cannot attend, which cancels the appointment.
 */
class ParticipantTHTimeOfCallView(context: Context?) :
    ParticipantTHJoinCallScheduleView(context, R.layout.layout_timeoftelehealthcall, R.string.label_time_of_call_th)
