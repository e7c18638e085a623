package nl.teltevex.topogps.location.record;

import nl.teltevex.topogps.main.screen.addons.dashboard.DashboardPanelManager;

/**
 * Passes the recording's totals to the dashboard, when one is attached. NaN blanks a value. The
 * dashboard's record panel shows time and length; it has no fields for the speeds.
 */
public class RecordDashboardPanelManager {

    private DashboardPanelManager dashboardPanelManager;

    public void setDashboardPanelManager(DashboardPanelManager dashboardPanelManager) {
        this.dashboardPanelManager = dashboardPanelManager;
    }

    public void updateDashboardTime(double timeInSeconds) {
        if (dashboardPanelManager != null) dashboardPanelManager.setRecordTime(timeInSeconds);
    }

    public void updateDashboardLength(double lengthInKM) {
        if (dashboardPanelManager != null) dashboardPanelManager.setRecordDistance(lengthInKM);
    }

    /** The record panel shows no average speed. */
    public void updateDashboardAverageSpeed(double lengthInKM, double timeInSeconds) {
    }

    /** The record panel shows no maximum speed. */
    public void updateDashboardMaximumSpeed(double maxSpeed) {
    }
}
