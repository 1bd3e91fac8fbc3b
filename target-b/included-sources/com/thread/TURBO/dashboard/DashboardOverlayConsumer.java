package com.thread.TURBO.dashboard;

/**
 * Receiver of the dashboard's info overlays; OverlayType names the dashboard card an overlay
 * explains.
 */
public interface DashboardOverlayConsumer {

    /**
     * The dashboard cards that have an info overlay.
     */
    enum OverlayType {
        OVERALL_PROGRESS,
        TODAYS_ACTIVITY,
        MILESTONE
    }
}
