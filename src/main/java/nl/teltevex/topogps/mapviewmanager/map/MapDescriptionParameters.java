package nl.teltevex.topogps.mapviewmanager.map;

import android.graphics.Color;

/**
 * What a map description is built from: its ID, the ID of the map it belongs to (null for a main
 * map) and the colour drawn where no tile is shown.
 */
public class MapDescriptionParameters {
    public MapID mapID;
    public MapID parentMapID;
    public int   mapBackgroundColor = Color.WHITE;
}
