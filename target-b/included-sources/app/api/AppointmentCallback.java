package app.api;

import android.content.Context;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.data.db.entity.SiteTeamVisitAppointment;
import com.thread.TURBO.data.db.entity.TelehealthAppointment;
import com.thread.TURBO.model.TeleHealthAppointmentList;

import java.util.ArrayList;
import java.util.List;

import applogger.AppLogger;

import app.network.ApiCallback;

/**
 * Stores fetched appointments. Entries whose configFor is "site" in any case become site team
 * visits, and every other entry becomes a telehealth appointment.
 */
class AppointmentCallback implements ApiCallback<TeleHealthAppointmentList> {

    final Context context;
    final SiteInfoService siteInfoService;

    AppointmentCallback(SiteInfoService siteInfoService, Context context) {
        this.siteInfoService = siteInfoService;
        this.context = context;
    }

    @Override
    public void onSuccess(TeleHealthAppointmentList appointmentList) {
        // An empty list stores nothing and leaves existing appointment rows as they are.
        if (appointmentList.appointmentList.size() > 0) {
            List<TelehealthAppointment> appointments = new ArrayList<>();
            List<SiteTeamVisitAppointment> siteTeamVisitAppointments = new ArrayList<>();
            for (TeleHealthAppointmentList.AppointmentData appointmentEntry : appointmentList.appointmentList) {
                if (appointmentEntry.configFor.equalsIgnoreCase("site")) {
                    SiteTeamVisitAppointment siteTeamVisitAppointment = new SiteTeamVisitAppointment();
                    siteTeamVisitAppointment.appointmentId = appointmentEntry.appointmentId;
                    siteTeamVisitAppointment.startTime = appointmentEntry.startTime;
                    siteTeamVisitAppointment.status = appointmentEntry.status;
                    siteTeamVisitAppointment.type = appointmentEntry.type;
                    siteTeamVisitAppointment.studyId = appointmentEntry.studyId;
                    siteTeamVisitAppointment.siteId = appointmentEntry.siteId;
                    siteTeamVisitAppointment.visitId = appointmentEntry.visitId;
                    siteTeamVisitAppointment.taskInstanceUUID = appointmentEntry.taskInstanceUUID;
                    siteTeamVisitAppointment.appointmentDate = appointmentEntry.appointmentDate;
                    siteTeamVisitAppointment.visitType = appointmentEntry.visitType;
                    // visitNote is copied only for site team visits. Telehealth appointments carry
                    // no note.
                    siteTeamVisitAppointment.visitNote = appointmentEntry.visitNote;
                    siteTeamVisitAppointments.add(siteTeamVisitAppointment);
                    continue;
                }

                TelehealthAppointment appointment = new TelehealthAppointment();
                appointment.appointmentId = appointmentEntry.appointmentId;
                appointment.startTime = appointmentEntry.startTime;
                appointment.status = appointmentEntry.status;
                appointment.type = appointmentEntry.type;
                appointment.studyId = appointmentEntry.studyId;
                appointment.siteId = appointmentEntry.siteId;
                appointment.visitId = appointmentEntry.visitId;
                appointment.taskInstanceUUID = appointmentEntry.taskInstanceUUID;
                appointment.appointmentDate = appointmentEntry.appointmentDate;
                appointment.visitType = appointmentEntry.visitType;
                appointments.add(appointment);
            }
            // Telehealth appointments are inserted before reminders refresh. Site team visits are
            // inserted after it.
            MainApp.appComponents.getTelehealthAppointmentHelper(context).insert(appointments);
            MainApp.appComponents.getReminderNotifier(context).scheduleAllAppointmentAlerts();
            MainApp.appComponents.getSiteTeamVisitAppointmentHelper(context).insert(siteTeamVisitAppointments);
        } else {
            AppLogger.errorClass(getClass(), "TeleHealthAppointmentList size is zero");
        }

        // Logged on every success, including the empty case, and at error level.
        AppLogger.errorClass(getClass(), "TeleHealthAppointmentList onSuccess");
    }

    /**
     * Only a fixed text is logged. The error itself is dropped.
     */
    @Override
    public void onFailure(CharSequence error) {
        AppLogger.errorClass(getClass(), "CharSequence message");
    }

    /**
     * Only a fixed text is logged. The throwable is dropped.
     */
    @Override
    public void onError(Throwable e) {
        AppLogger.errorClass(getClass(), "Throwable message");
    }
}
