/*
 * Shows the site team's video call details: the day and time of the call, a Call study site button
 * and a visit notes section that can be collapsed. initView binds the views and click handlers
 * once, from every constructor. applyStatusResponse then fills in the day, time and notes from
 * each status response it receives. The View notes and Hide notes links swap places to show or
 * hide the notes text.
 */
package com.thread.TURBO.ui.visit.site_team

import com.jakewharton.rxbinding2.view.RxView
import android.content.Context
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.thread.TURBO.R
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse
import com.thread.TURBO.ui.visit.VisitView

class SiteTeamVideoCallView : VisitView {

    private lateinit var visitNotesView: RelativeLayout
    private lateinit var tvVisitNotes: TextView
    private lateinit var tvViewNotes: TextView
    private lateinit var tvHideNotes: TextView
    private lateinit var btCallStudySite: Button
    private lateinit var tvCallDay : TextView
    private lateinit var tvCallTime: TextView

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    private fun initView() {
        inflate(context, R.layout.layout_siteteam_videocall, this)
        btCallStudySite = findViewById(R.id.call_study_site)
        tvCallTime = findViewById(R.id.videoCallTime)
        tvCallDay = findViewById(R.id.videoCallDay)
        tvViewNotes = findViewById(R.id.view_notes)
        tvHideNotes = findViewById(R.id.hide_notes)
        tvVisitNotes = findViewById(R.id.tv_notes)
        visitNotesView = findViewById(R.id.visit_notes_view)

        // Lets long notes scroll inside the TextView itself.
        tvVisitNotes.movementMethod = ScrollingMovementMethod()
        RxView.clicks(btCallStudySite).subscribe {
            fetchPhoneNumber()
        }
        // Only one of the two links is visible at a time, and the notes text is visible exactly
        // when Hide notes is.
        RxView.clicks(tvViewNotes).subscribe {
            tvHideNotes.visibility = View.VISIBLE
            tvVisitNotes.visibility = View.VISIBLE
            tvViewNotes.visibility = View.GONE
        }

        RxView.clicks(tvHideNotes).subscribe {
            tvHideNotes.visibility = View.GONE
            tvVisitNotes.visibility = View.GONE
            tvViewNotes.visibility = View.VISIBLE
        }
    }

    override fun applyStatusResponse(appointmentStatusResponse: TeleHealthAppointmentStatusResponse): SiteTeamVideoCallView {
        statusResponse = appointmentStatusResponse
        // statusResponse is set before this call. getConvertedDateTime takes no argument, and its
        // first element fills the day view and its second the time view.
        val time = getConvertedDateTime()
        tvCallDay.text = time[0]
        tvCallTime.text = time[1]
        // TextUtils.isEmpty is true for both null and "", so either one hides the whole notes
        // section. Earlier text stays in tvVisitNotes but is not shown.
        if (TextUtils.isEmpty(appointmentStatusResponse.visitNote))
            visitNotesView.visibility = View.GONE
        else {
            visitNotesView.visibility = View.VISIBLE
            tvVisitNotes.text = appointmentStatusResponse.visitNote
        }
        // Returns this so the call can be chained.
        return this
    }
}
