package com.thread.TURBO.ui.visit.participant

import android.content.Context
import com.thread.TURBO.R

/**
 * Card shown while the telehealth call is in progress: the participant joins (or rejoins) it, or
 * says they cannot attend, which cancels the appointment.
 */
class ParticipantTHJoinCallView(context: Context?) :
    ParticipantTHJoinCallScheduleView(context, R.layout.layout_jointelehealthcall, R.string.label_call_in_progress_th)
