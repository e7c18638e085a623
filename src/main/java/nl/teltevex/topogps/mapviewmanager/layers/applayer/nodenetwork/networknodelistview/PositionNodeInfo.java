package nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.networknodelistview;

import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.NodeNetworkTrackUpcomingNodes;

/** Where a position is in the node list: the last node passed, the nodes ahead, and the layer. */
public class PositionNodeInfo {
    public final IndexPath largestPassedNodeIndex;
    public final NodeNetworkTrackUpcomingNodes upcomingNodes;
    public final AppLayerID appLayerID;

    public PositionNodeInfo(IndexPath largestPassedNodeIndex, NodeNetworkTrackUpcomingNodes upcomingNodes, AppLayerID appLayerID) {
        this.largestPassedNodeIndex = largestPassedNodeIndex;
        this.upcomingNodes = upcomingNodes;
        this.appLayerID = appLayerID;
    }
}
