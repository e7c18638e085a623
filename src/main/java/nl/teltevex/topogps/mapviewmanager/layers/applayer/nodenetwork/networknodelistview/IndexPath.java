package nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.networknodelistview;

/** A row of a section of the node list. */
public class IndexPath {
    public final int section;
    public final int row;

    public IndexPath(int section, int row) {
        this.section = section;
        this.row = row;
    }
}
