package nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.networknodelistview;

import nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.NodeNetworkTrack;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.NodeNetworkTrackElement;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * One section of the node list: a track, tagged with the uniqueID of what it belongs to. Its rows
 * are the track's nodes and gaps; ways get no row.
 */
public class NetworkNodeListViewSectionData {
    private final NodeNetworkTrack track;
    private final String uniqueID;
    private final FList<NodeNetworkTrackElement> elements;

    public NetworkNodeListViewSectionData(NodeNetworkTrack track, String uniqueID) {
        this.track = track;
        this.uniqueID = uniqueID;
        this.elements = track.getElements().filter(e -> e.getType() == NodeNetworkTrackElement.Type.NODE
                || e.getType() == NodeNetworkTrackElement.Type.GAP);
    }

    public NodeNetworkTrack getTrack() {
        return track;
    }

    public String getUniqueID() {
        return uniqueID;
    }

    public FList<NodeNetworkTrackElement> getElements() {
        return elements;
    }
}
