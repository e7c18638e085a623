package nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork;

import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;

/**
 * The next node ahead on a node-network track, the node after it (null when the next one ends the
 * track), and the distance (km) along the track to the next node.
 */
public class NodeNetworkTrackUpcomingNodes {
    public final String nextNode;
    public final String nextToNextNode;
    public final double distanceToNextNodeInKM;
    public final AppLayerID appLayerID;

    public NodeNetworkTrackUpcomingNodes(String nextNode, String nextToNextNode, double distanceToNextNodeInKM, AppLayerID appLayerID) {
        this.nextNode = nextNode;
        this.nextToNextNode = nextToNextNode;
        this.distanceToNextNodeInKM = distanceToNextNodeInKM;
        this.appLayerID = appLayerID;
    }
}
