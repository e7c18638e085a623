package nl.teltevex.topogps.main.screenshotmaker;

/**
 * What an AppScreenshotProfile stages; the same kinds as the main-screen profiles.
 */
public enum AppScreenshotType {
    GPS, ROUTE, RECORD, PLAN, WAYPOINT, PAY, LAYER_BNN, LAYER_HNN, LAYER_MTB, LAYER_LDC, LAYER_COG
}
