/*
 * Shows the in-person office visit for a site team: the scheduled day and time, an optional visit
 * note that can be expanded or collapsed, and the site address, with a button to call the study
 * site. The constructors inflate the layout and wire the click handlers, and applyStatusResponse
 * then fills the views from the appointment response. It also fetches the site address, which
 * needs no appointment id, so a request is issued on every call. The fetched address is stored in
 * siteAddress and passed with the stored response into a SiteTeamVisitTask when the address text
 * is tapped.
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
import com.thread.TURBO.model.InpersonSiteAddress
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse
import com.thread.TURBO.task.SiteTeamVisitTask
import com.thread.TURBO.ui.visit.VisitView
import app.network.ApiCallback

class SiteTeamOfficeVisitView : VisitView {

    private lateinit var btCallStudySite: Button
    private lateinit var tvCallTime: TextView
    private lateinit var tvCallDay: TextView
    private lateinit var tvVisitAddress: TextView
    private lateinit var tvViewNotes: TextView
    private lateinit var tvHideNotes: TextView
    private lateinit var tvVisitNotes: TextView
    private lateinit var visitNotesView: RelativeLayout

    /**
     * Null until the site address request succeeds, so an early tap on the address passes null to
     * the task.
     */
    private var siteAddress: InpersonSiteAddress? = null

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
     * Runs from every constructor so the lateinit views are bound before any click or
     * applyStatusResponse uses them.
     */
    private fun initView() {
        View.inflate(context, R.layout.layout_siteteam_officevisit, this)

        btCallStudySite = findViewById(R.id.call_study_site)
        tvCallTime = findViewById(R.id.officeCallTime)
        tvCallDay = findViewById(R.id.officeCallDay)
        tvVisitAddress = findViewById(R.id.visit_address)
        tvHideNotes = findViewById(R.id.hide_notes)
        tvViewNotes = findViewById(R.id.view_notes)
        tvVisitNotes = findViewById(R.id.tv_notes)
        visitNotesView = findViewById(R.id.visit_notes_view)
        // Lets a long note scroll within its TextView.
        tvVisitNotes.movementMethod = ScrollingMovementMethod()

        RxView.clicks(btCallStudySite).subscribe {
            fetchPhoneNumber()
        }

        // The view and hide links swap visibility, and the note text follows the hide link.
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
            val siteTeamVisitTask = SiteTeamVisitTask("SiteTeamViewLocationStep",
                    statusResponse, siteAddress)
            startSiteTeamVisit(siteTeamVisitTask)
        }

    }

    /**
     * Stores the response before reading the converted date and time, since getConvertedDateTime
     * and the address click handler use statusResponse. Returns this for chaining.
     */
    override fun applyStatusResponse(appointmentStatusResponse: TeleHealthAppointmentStatusResponse): SiteTeamOfficeVisitView {
        statusResponse = appointmentStatusResponse

        val mConvertedDateTime = getConvertedDateTime()
        Sydalio.setText(tvCallDay, mConvertedDateTime[0])
        Sydalio.setText(tvCallTime, mConvertedDateTime[1])

        // The notes container is hidden entirely for a null or empty note.
        if (TextUtils.isEmpty(appointmentStatusResponse.visitNote)) {
            visitNotesView.visibility = View.GONE
        } else {
            visitNotesView.visibility = View.VISIBLE
            Sydalio.setText(tvVisitNotes, appointmentStatusResponse.visitNote)
        }


        // Each call issues a new request, and each success overwrites siteAddress and the address
        // text.
        val teleHealthRepository = MainApp.repositoryProvider.getTaskRepo()
        teleHealthRepository.getInpersonSiteAddress(object : ApiCallback<InpersonSiteAddress> {
            // Failures and errors are only logged, leaving the previous address in place.
            override fun onFailure(message: CharSequence?) {
                AppLogger.errorFormat(LogTags.VISIT, "%s", message)
            }

            override fun onSuccess(address: InpersonSiteAddress?) {
                siteAddress = address
                // Join the non-empty address parts with ", "
                var mAddress = if (!TextUtils.isEmpty(address?.address) && address != null) {
                    address.address
                } else null

                // Example: address "12 Main St", empty city, state "CA", null zipcode and country
                // "US" give "12 Main St, CA, US". If every part is empty, mAddress stays null.
                mAddress = if (!TextUtils.isEmpty(address?.city)) {
                    if (!TextUtils.isEmpty(mAddress)) "$mAddress, ${address?.city}" else address?.city
                } else mAddress


                mAddress = if (!TextUtils.isEmpty(address?.state)) {
                    if (!TextUtils.isEmpty(mAddress)) "$mAddress, ${address?.state}" else address?.state
                } else mAddress


                mAddress = if (!TextUtils.isEmpty(address?.zipcode)) {
                    if (!TextUtils.isEmpty(mAddress)) "$mAddress, ${address?.zipcode}" else address?.zipcode
                } else mAddress


                mAddress = if (!TextUtils.isEmpty(address?.country)) {
                    if (!TextUtils.isEmpty(mAddress)) "$mAddress, ${address?.country}" else address?.country
                } else mAddress

                // OR adds underline while keeping the existing flags, so repeated responses leave
                // it unchanged.
                tvVisitAddress.paintFlags = tvVisitAddress.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                Sydalio.setText(tvVisitAddress, mAddress)

            }

            override fun onError(e: Throwable?) {
                AppLogger.errorFormat(LogTags.VISIT, "%s", e?.message)
            }

        })


        return this
    }

}
