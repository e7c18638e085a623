package nl.teltevex.topogps.main.tour;

import nl.teltevex.topogps.main.mainscreenprofile.MainScreenProfile;
import nl.teltevex.topogps.mapviewmanager.map.MapID;

/**
 * The preview of a tour page: its type, and the main-screen profile (MAIN) or the map (LEGEND,
 * TOUR_GENERATOR) it shows.
 */
public class TourPreviewScreen {

    private final TourPreviewScreenType type;
    private final MainScreenProfile mainScreenProfile;
    private final MapID mapID;

    public TourPreviewScreen(TourPreviewScreenType type, MainScreenProfile mainScreenProfile, MapID mapID) {
        this.type = type;
        this.mainScreenProfile = mainScreenProfile;
        this.mapID = mapID;
    }

    public TourPreviewScreenType getType() {
        return type;
    }

    /** Null when the page does not show the main screen. */
    public MainScreenProfile getMainScreenProfile() {
        return mainScreenProfile;
    }

    public MapID getMapID() {
        return mapID;
    }
}
