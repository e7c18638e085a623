package nl.teltevex.topogps.mapinfo.mapfeedback;

import nl.teltevex.topogps.mapviewmanager.map.MapID;

/**
 * Which maps take feedback on errors, and how it is sent: the Dutch topographic maps (the
 * Kadaster's TOP25, TOP50 and TOP100 products) go to the Kadaster.
 */
public class MapFeedbackSettings {

    /** The way feedback on the map is sent, or null when the map takes none. */
    public static MapFeedbackSubmissionMethod submissionMethod(MapID mapID) {
        if (mapID == MapID.NL_TOPO || mapID == MapID.NL_TOPO_50 || mapID == MapID.NL_TOPO_100) {
            return MapFeedbackSubmissionMethod.KADASTER;
        }
        return null;
    }

    public static boolean isSupported(MapID mapID) {
        return submissionMethod(mapID) != null;
    }
}
