package com.thread.TURBO.model;

import com.thread.TURBO.R;

import app.ui.adapter.MultiTypeAdapter;

import java.io.Serializable;

import app.ui.item.RecyclerItem;

/**
 * @desc this is a model class and provides an object to use with the telehealth apis
 */
public class TeleHealthAppointmentStatusResponse extends RecyclerItem implements Serializable {

    /**
     * A recycler list item whose layout depends on status, visitType and configFor.
     */
    public String appointmentId;
    public String visitId;
    public String configFor;
    public String visitType;
    public String message;
    public String telehealthSessionId;
    public String visitNote;
    /**
     * status is an integer code here, unlike the text status held by TeleHealthSessionResponse.
     */
    public int status;
    public long visitTime;
    public String visitUrl;

    // Status codes: 2 scheduled, 3 due, 11 missed, 12 in progress, 13 completed
    @Override
    public int getItemLayoutId(MultiTypeAdapter adapter) {
        // This overload ignores configFor. visitType only separates Telehealth from everything
        // else, so Homevisit and Phonecall get the in-person layouts here. For status 2, 3 and 11,
        // visitType must be non-null because equals is called on it. Status 12, 13 and unknown
        // codes never read it.
        switch (status) {
            case 2:
                return visitType.equals("Telehealth") ? R.layout.layout_telehealthbeforevideocall : R.layout.layout_inperson_reschedule_banner;
            case 3:
                return visitType.equals("Telehealth") ? R.layout.layout_timeoftelehealthcall : R.layout.layout_inperson_banner;
            case 11:
                return visitType.equals("Telehealth") ? R.layout.layout_missedvideocall : R.layout.layout_unplanned_evisit;
            case 12:
                return R.layout.layout_jointelehealthcall;
            case 13:
                return R.layout.layout_telehealthtimeofcall;
            default:
                return R.layout.layout_unplanned_evisit;
        }
    }

    /**
     * Only a configFor equal to "site", in any letter case, selects the site-team layouts. Null or
     * any other value falls through to the participant layouts.
     */
    public int getItemLayoutId() {
        if ("site".equalsIgnoreCase(configFor)) {
            return getSiteTeamLayoutId();
        } else {
            return getParticipantLayoutId();
        }
    }

    private int getSiteTeamLayoutId() {
        // Any status other than 2, 3, 11, 12 or 13 gets the unplanned visit layout.
        switch (status) {
            // Status 12 and 13 share one mapping. Switching on visitType throws
            // NullPointerException when it is null, and the match is case-sensitive. A type
            // outside the four listed returns 0 instead of a layout, so callers must check for 0.
            case 12:
            case 13:
                switch (visitType) {
                    case "Telehealth":
                        return R.layout.layout_jointelehealthcall;
                    case "Homevisit":
                        return R.layout.layout_siteteam_homevisit;
                    case "In-person":
                        return R.layout.layout_siteteam_officevisit;
                    case "Phonecall":
                        return R.layout.layout_siteteam_phonecall;
                    default:
                        return 0;
                }
            // This mapping matches the in-progress one except for Telehealth, which uses the
            // time-of-video-call layout.
            case 3:
                switch (visitType) {
                    case "Telehealth":
                        return R.layout.layout_site_team_time_of_video_call;
                    case "Homevisit":
                        return R.layout.layout_siteteam_homevisit;
                    case "In-person":
                        return R.layout.layout_siteteam_officevisit;
                    case "Phonecall":
                        return R.layout.layout_siteteam_phonecall;
                    default:
                        return 0;
                }
            case 2:
                switch (visitType) {
                    case "Telehealth":
                        return R.layout.layout_siteteam_videocall;
                    case "Homevisit":
                        return R.layout.layout_siteteam_homevisit;
                    case "In-person":
                        return R.layout.layout_siteteam_officevisit;
                    case "Phonecall":
                        return R.layout.layout_siteteam_phonecall;
                    default:
                        return 0;
                }
            // "Telehealth".equals is used here, so a null visitType is allowed and falls to the
            // unplanned visit layout.
            case 11:
                return "Telehealth".equals(visitType) ? R.layout.layout_site_team_missed_video_call : R.layout.layout_unplanned_evisit;
            default:
                return R.layout.layout_unplanned_evisit;
        }
    }

    /**
     * Unlike the site-team mapping, status 12 and 13 here ignore visitType and always use the
     * telehealth call layouts.
     */
    private int getParticipantLayoutId() {
        switch (status) {
            // As in the site-team mapping, a null visitType throws NullPointerException in these
            // nested switches, and an unlisted type returns 0.
            case 2:
                switch (visitType) {
                    case "Telehealth":
                        return R.layout.layout_telehealthbeforevideocall;
                    case "Homevisit":
                        return R.layout.layout_home_visit;
                    case "In-person":
                        return R.layout.layout_inperson_reschedule_banner;
                    case "Phonecall":
                        return R.layout.layout_phonecall;
                    default:
                        return 0;
                }
            case 3:
                switch (visitType) {
                    case "Telehealth":
                        return R.layout.layout_timeoftelehealthcall;
                    case "Homevisit":
                        return R.layout.layout_home_visit;
                    case "In-person":
                        return R.layout.layout_inperson_banner;
                    case "Phonecall":
                        return R.layout.layout_phonecall;
                    default:
                        return 0;
                }
            case 11:
                return "Telehealth".equals(visitType) ? R.layout.layout_missedvideocall : R.layout.layout_unplanned_evisit;
            case 12:
                return R.layout.layout_jointelehealthcall;
            case 13:
                return R.layout.layout_telehealthtimeofcall;
            default:
                return R.layout.layout_unplanned_evisit;
        }
    }
}
