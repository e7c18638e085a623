package nl.teltevex.topogps.mapviewmanager.layers.applayer;

import android.content.res.Resources;

import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * What the app knows of an app layer apart from its data: its title and the maps it may be drawn
 * on (null: every map).
 */
public class AppLayer {

    private final int          titleResourceID;
    private final FList<MapID> compatibleMapIDs;

    AppLayer(int titleResourceID, FList<MapID> compatibleMapIDs) {
        this.titleResourceID  = titleResourceID;
        this.compatibleMapIDs = compatibleMapIDs;
    }

    public String getTitle(Resources resources) {
        return resources.getString(titleResourceID);
    }

    public FList<MapID> getCompatibleMapIDs() {
        return compatibleMapIDs;
    }
}
