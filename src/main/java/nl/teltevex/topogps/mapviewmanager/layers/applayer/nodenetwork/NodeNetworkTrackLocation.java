package nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;

/**
 * Where a position lies on a node-network track: the index of the WAY element it is on, the
 * closest point of that way, and the index of the way's segment holding it.
 */
public class NodeNetworkTrackLocation {
    public final int elementsIndex;
    public final DBPoint wgsOnTrack;
    public final int segmentIndex;

    public NodeNetworkTrackLocation(int elementsIndex, DBPoint wgsOnTrack, int segmentIndex) {
        this.elementsIndex = elementsIndex;
        this.wgsOnTrack = wgsOnTrack;
        this.segmentIndex = segmentIndex;
    }
}
