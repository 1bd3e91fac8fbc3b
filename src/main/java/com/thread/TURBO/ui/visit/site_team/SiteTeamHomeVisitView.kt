/*
 * Shows a site-team office visit: the scheduled day and time, an optional visit note that can be
 * expanded or collapsed, and the site address, with a button to call the study site. The
 * constructors inflate the layout and wire the click handlers. applyStatusResponse then stores the
 * appointment response, fills the text views and asynchronously fetches the address for that
 * appointment. The fetched address is kept in visitAddress and is handed, together with the stored
 * response, to a SiteTeamVisitTask when the address is tapped.
 */
package com.thread.TURBO.ui.visit.site_team

import com.jakewharton.rxbinding2.view.RxView
import applogger.AppLogger
import applogger.LogTags
import android.content.Context
import android.graphics.Paint
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.sydalio.android.Sydalio
import com.thread.TURBO.MainApp
import com.thread.TURBO.R
import com.thread.TURBO.bridge.body.VisitAddress
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse
import com.thread.TURBO.task.SiteTeamVisitTask
import com.thread.TURBO.ui.visit.VisitView
import app.network.ApiCallback

class SiteTeamHomeVisitView : VisitView {
    private lateinit var btCallStudySite: Button
    private lateinit var tvCallTime: TextView
    private lateinit var tvCallDay: TextView
    private lateinit var tvVisitAddress: TextView
    private lateinit var tvViewNotes: TextView
    private lateinit var tvHideNotes: TextView
    private lateinit var tvVisitNotes: TextView
    private lateinit var visitNotesView: RelativeLayout

    /**
     * Set only by a successful address response, so it stays null until then, and a tap on the
     * address before that passes null into the task.
     */
    private var visitAddress: VisitAddress? = null

    constructor(context: Context?) : super(context) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    /**
     * All three constructors call this, so the lateinit views exist before applyStatusResponse
     * runs; touching them earlier would throw.
     */
    private fun initView() {
        View.inflate(context, R.layout.layout_siteteam_homevisit, this)

        btCallStudySite = findViewById(R.id.call_study_site)
        tvCallTime = findViewById(R.id.homeCallTime)
        tvCallDay = findViewById(R.id.homeCallDay)
        tvVisitAddress = findViewById(R.id.visit_address)
        tvHideNotes = findViewById(R.id.hide_notes)
        tvViewNotes = findViewById(R.id.view_notes)
        tvVisitNotes = findViewById(R.id.tv_notes)
        visitNotesView = findViewById(R.id.visit_notes_view)
        // Lets a long note scroll inside its TextView instead of being cut off.
        tvVisitNotes.movementMethod = ScrollingMovementMethod()

        RxView.clicks(btCallStudySite).subscribe {
            fetchPhoneNumber()
        }

        // The view and hide links toggle each other, so after either tap exactly one link is
        // visible and the note text matches the hide link.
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

        RxView.clicks(tvVisitAddress).subscribe {
            val siteTeamVisitTask = SiteTeamVisitTask("SiteTeamAddressUpdateStep",
                    statusResponse, visitAddress)
            startSiteTeamVisit(siteTeamVisitTask)
        }

    }

    /**
     * Assigns statusResponse first because getConvertedDateTime and the address click handler read
     * it. Returns this so calls can be chained.
     */
    override fun applyStatusResponse(appointmentStatusResponse: TeleHealthAppointmentStatusResponse): SiteTeamHomeVisitView {
        statusResponse = appointmentStatusResponse

        val mConvertedDateTime = getConvertedDateTime()
        // Element 0 of the converted value is shown as the day and element 1 as the time.
        Sydalio.setText(tvCallDay, mConvertedDateTime[0])
        Sydalio.setText(tvCallTime, mConvertedDateTime[1])

        // The whole notes block is hidden when the note is null or empty, so the view and hide
        // links never appear without a note.
        if (TextUtils.isEmpty(appointmentStatusResponse.visitNote)) {
            visitNotesView.visibility = View.GONE
        } else {
            visitNotesView.visibility = View.VISIBLE
            Sydalio.setText(tvVisitNotes, appointmentStatusResponse.visitNote)
        }

        // No address request is made when the appointment id is null, and the address text then
        // keeps whatever it already showed.
        statusResponse?.appointmentId?.let {
            val teleHealthRepository = MainApp.repositoryProvider.getTaskRepo()
            teleHealthRepository.getVisitAddress(appointmentStatusResponse.appointmentId, object : ApiCallback<VisitAddress> {
                // Failures and errors are only logged; the address text and visitAddress keep
                // their previous values.
                override fun onFailure(message: CharSequence?) {
                    AppLogger.errorFormat(LogTags.VISIT, "%s", message)
                }

                override fun onSuccess(address: VisitAddress?) {
                    visitAddress = address
                    // All five parts are joined with ", " in a fixed order, with no check for
                    // empty values.
                    val mAddress = address?.address + ", " + address?.city + ", " + address?.state +
                            ", " + address?.zipcode + ", " + address?.country
                    // OR keeps the existing paint flags and adds underline, so applying it again
                    // on a later response changes nothing.
                    tvVisitAddress.paintFlags = tvVisitAddress.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                    Sydalio.setText(tvVisitAddress, mAddress)

                }

                override fun onError(e: Throwable?) {
                    AppLogger.errorFormat(LogTags.VISIT, "%s", e?.message)
                }

            })
        }
        return this
    }

}
