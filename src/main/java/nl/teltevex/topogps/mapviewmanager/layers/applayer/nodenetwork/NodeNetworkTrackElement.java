package nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.database.entities.NetworkPoint;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * One element of a node-network track: a node passed, the way (WGS84 points) to the next element,
 * or a gap where the track leaves the network.
 */
public class NodeNetworkTrackElement {

    public enum Type { NODE, WAY, GAP }

    private final Type type;
    private final NetworkPoint networkPoint;
    private final FList<DBPoint> points;

    private NodeNetworkTrackElement(Type type, NetworkPoint networkPoint, FList<DBPoint> points) {
        this.type = type;
        this.networkPoint = networkPoint;
        this.points = points;
    }

    public static NodeNetworkTrackElement createNode(NetworkPoint networkPoint) {
        return new NodeNetworkTrackElement(Type.NODE, networkPoint, new FList<>());
    }

    public static NodeNetworkTrackElement createWay(FList<DBPoint> points) {
        return new NodeNetworkTrackElement(Type.WAY, null, points);
    }

    public static NodeNetworkTrackElement createGap() {
        return new NodeNetworkTrackElement(Type.GAP, null, new FList<>());
    }

    public Type getType() {
        return type;
    }

    /** The node of a NODE element, else null. */
    public NetworkPoint getNetworkPoint() {
        return networkPoint;
    }

    /** The points of a WAY element, in travel order; empty for other elements. */
    public FList<DBPoint> getPoints() {
        return points;
    }

    public NodeNetworkTrackElement getReversed() {
        return new NodeNetworkTrackElement(type, networkPoint, points.reversed());
    }
}
