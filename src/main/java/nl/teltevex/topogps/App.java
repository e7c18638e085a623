package nl.teltevex.topogps;

import nl.teltevex.topogps.mapviewmanager.map.MapID;

/**
 * App-wide static switches of this build of the app.
 */
public class App {

    /** The map that this app opens by default and falls back to. */
    public static MapID getDefaultMapID() {
        return MapID.NL_TOPO;
    }

    /** Whether this app sells the maps of all countries (and so can restore purchases of the country apps). */
    public static boolean isUniversalApp() {
        return true;
    }

    public static boolean canShowIntroductionScreen() {
        return true;
    }
}
