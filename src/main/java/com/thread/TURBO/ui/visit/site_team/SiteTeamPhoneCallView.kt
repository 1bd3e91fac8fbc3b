/*
 * Shows a site-team phone-call visit: the call day and time, optional visit notes that can be
 * expanded and collapsed, and the site's phone number once it loads. The constructors call
 * initViews, which inflates the layout and wires the click handlers. applyStatusResponse must then
 * be called to fill the fields; it stores the response and starts an asynchronous address lookup.
 * The loaded VisitAddress is kept in a field, so tapping the number passes it together with the
 * stored status response to startSiteTeamVisit inside a SiteTeamVisitTask.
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

class SiteTeamPhoneCallView : VisitView {
    private lateinit var btCallStudySite: Button

    private lateinit var tvCallTime: TextView
    private lateinit var tvCallDay: TextView
    private lateinit var tvVisitAddress: TextView
    private lateinit var tvViewNotes: TextView
    private lateinit var tvHideNotes: TextView
    private lateinit var tvVisitNotes: TextView
    private lateinit var visitNotesView: RelativeLayout

    /**
     * Stays null until getVisitAddress succeeds, so a tap on the number before then builds the
     * task with a null address.
     */
    private var visitAddress: VisitAddress? = null

    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initViews()
    }

    private fun initViews() {
        View.inflate(context, R.layout.layout_siteteam_phonecall, this)

        btCallStudySite = findViewById(R.id.call_study_site)
        tvCallTime = findViewById(R.id.phoneCallTime)
        tvCallDay = findViewById(R.id.phoneCallDay)
        tvVisitAddress = findViewById(R.id.visit_address)
        tvViewNotes = findViewById(R.id.view_notes)
        tvHideNotes = findViewById(R.id.hide_notes)
        tvVisitNotes = findViewById(R.id.tv_notes)
        visitNotesView = findViewById(R.id.visit_notes_view)

        // Lets notes taller than the text view be scrolled inside it.
        tvVisitNotes.movementMethod = ScrollingMovementMethod()

        RxView.clicks(btCallStudySite).subscribe({ fetchPhoneNumber() })

        // The view and hide links swap with each other: showing the notes reveals the hide link
        // and the note text and removes the view link, and the hide handler below reverses all
        // three.
        RxView.clicks(tvViewNotes).subscribe({
            tvHideNotes.visibility = View.VISIBLE
            tvVisitNotes.visibility = View.VISIBLE
            tvViewNotes.visibility = View.GONE
        })

        RxView.clicks(tvHideNotes).subscribe({
            tvHideNotes.visibility = View.GONE
            tvVisitNotes.visibility = View.GONE
            tvViewNotes.visibility = View.VISIBLE
        })

        RxView.clicks(tvVisitAddress).subscribe({
            startSiteTeamVisit(SiteTeamVisitTask("SiteTeamPhoneUpdateStep", statusResponse, visitAddress))
        })
    }

    override fun applyStatusResponse(appointmentStatusResponse: TeleHealthAppointmentStatusResponse): SiteTeamPhoneCallView {
        statusResponse = appointmentStatusResponse

        // Index 0 of the converted pair fills the day label and index 1 fills the time label.
        val dateTime = getConvertedDateTime()

        Sydalio.setText(tvCallDay, dateTime[0])
        Sydalio.setText(tvCallTime, dateTime[1])

        // isEmpty treats null and "" alike, so the whole notes section is hidden when no note came
        // with the response.
        if (TextUtils.isEmpty(appointmentStatusResponse.visitNote)) {
            visitNotesView.visibility = View.GONE
        } else {
            visitNotesView.visibility = View.VISIBLE
            Sydalio.setText(tvVisitNotes, appointmentStatusResponse.visitNote)
        }

        // The address lookup needs an appointment id. Without one, visitAddress stays null and the
        // number text keeps its layout value.
        if (statusResponse != null && statusResponse!!.appointmentId != null) {
            val repositoryProvider = MainApp.repositoryProvider
            val repository = repositoryProvider.getTaskRepo()

            // Failure and error are only logged, which leaves the number text and visitAddress
            // unchanged.
            repository.getVisitAddress(appointmentStatusResponse.appointmentId, object : ApiCallback<VisitAddress> {
                override fun onFailure(message: CharSequence?) {
                    AppLogger.errorFormat(LogTags.VISIT, "%s", message)
                }

                override fun onSuccess(visitAddressValue: VisitAddress?) {
                    visitAddress = visitAddressValue

                    // Drop the first character of the country code before showing it in brackets
                    var countryCode = visitAddressValue?.countryCode
                    countryCode = countryCode?.drop(1)
                    // For example, country code "+1" and number "5550100" give "(1) 5550100". A
                    // null code gives "() 5550100", and a null number leaves only the brackets.
                    val phoneNumber = "(" + countryCode.orEmpty() + ") " + visitAddressValue?.phoneNumber.orEmpty()
                    // OR keeps the existing paint flags and adds underlining, which marks the
                    // number as the tappable link.
                    tvVisitAddress.paintFlags = tvVisitAddress.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                    Sydalio.setText(tvVisitAddress, phoneNumber)
                }

                override fun onError(e: Throwable?) {
                    AppLogger.errorFormat(LogTags.VISIT, "%s", e?.message)
                }
            })
        }
        // Returns the same view so that callers can chain calls.
        return this
    }

}
