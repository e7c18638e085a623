package nl.teltevex.topogps.mapviewmanager.map;

/**
 * Parameters of a main map (a BaseMap); the same fields as a description.
 */
public class MapParameters extends MapDescriptionParameters {
}
