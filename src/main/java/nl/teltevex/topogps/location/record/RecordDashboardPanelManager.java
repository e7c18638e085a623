package nl.teltevex.topogps.location.record;

import nl.teltevex.topogps.main.screen.addons.dashboard.DashboardPanelManager;

/**
 * Passes the recording's totals to the dashboard's record panel, when one is attached: time,
 * length, average and maximum speed. NaN blanks a value.
 */
public class RecordDashboardPanelManager {

    private DashboardPanelManager dashboardPanelManager;

    public void setDashboardPanelManager(DashboardPanelManager dashboardPanelManager) {
        this.dashboardPanelManager = dashboardPanelManager;
    }

    public void updateDashboardTime(double timeInSeconds) {
        if (dashboardPanelManager != null) dashboardPanelManager.setRecordTime(timeInSeconds);
    }

    /** A blank length (stopped) blanks the speeds too. */
    public void updateDashboardLength(double lengthInKM) {
        if (dashboardPanelManager != null) dashboardPanelManager.setRecordDistance(lengthInKM);
        if (Double.isNaN(lengthInKM)) {
            updateDashboardAverageSpeed(Double.NaN, Double.NaN);
            updateDashboardMaximumSpeed(Double.NaN);
        }
    }

    /** In m/s; blank until time has passed. */
    public void updateDashboardAverageSpeed(double lengthInKM, double timeInSeconds) {
        if (dashboardPanelManager != null) dashboardPanelManager.setRecordAverageSpeed(timeInSeconds > 0 ? lengthInKM * 1000 / timeInSeconds : Double.NaN);
    }

    /** In m/s. */
    public void updateDashboardMaximumSpeed(double maxSpeed) {
        if (dashboardPanelManager != null) dashboardPanelManager.setRecordMaximumSpeed(maxSpeed);
    }
}
