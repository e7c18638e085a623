package nl.teltevex.topogps.mapviewmanager.drawing;

import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.linestring.LineString;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * The lines drawn on a map, each in its own projection.
 */
public class DrawingState {
    public FList<LineString> linestrings = new FList<>();
}
