package nl.teltevex.topogps.mapviewmanager.mapelement;

/**
 * An item that is known by its local database ID (LID) and its type.
 */
public interface MapElement {
    int getLID();

    MapElementType getMapElementType();

    /**
     * True when the LID refers to a row in the app's own databases.
     */
    boolean isLocal();
}
