package nl.teltevex.topogps.marker;

/** Identifies a marker: its source, the object it belongs to (parentID) and its own ID (LID). */
public class MarkerIdentifier {
    public final MarkerSource source;
    public String parentID;
    public int LID;

    public MarkerIdentifier(MarkerSource source) {
        this.source = source;
    }
}
