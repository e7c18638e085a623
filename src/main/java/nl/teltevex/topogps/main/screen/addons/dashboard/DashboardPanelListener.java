package nl.teltevex.topogps.main.screen.addons.dashboard;

/**
 * Told when the user selects another dashboard panel.
 */
public interface DashboardPanelListener {
    void didSelectDashboardPanel(int dashboardPanelIndex);
}
