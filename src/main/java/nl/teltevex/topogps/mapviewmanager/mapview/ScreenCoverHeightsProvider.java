package nl.teltevex.topogps.mapviewmanager.mapview;

/** Tells the map view how many pixels at each screen edge are covered by other views. */
public interface ScreenCoverHeightsProvider {
    int getScreenLeftCoverHeightInPixels();
    int getScreenTopCoverHeightInPixels();
    int getScreenRightCoverHeightInPixels();
    int getScreenBottomCoverHeightInPixels();
}
