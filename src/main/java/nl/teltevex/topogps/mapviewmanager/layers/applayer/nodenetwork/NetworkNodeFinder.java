package nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork;

import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.linestring.LineString;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.database.entities.NetworkPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.elementary.Distance;
import nl.teltevex.topogps.mapviewmanager.geometry.network.planner.AppLayerPlanner;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Finds the numbered nodes a path over a node network passes, and turns the path into a
 * node-network track.
 */
public class NetworkNodeFinder {

    private final FList<NetworkPoint> nodes;

    public NetworkNodeFinder(FList<NetworkPoint> nodes) {
        this.nodes = nodes;
    }

    /**
     * The track of the path (WGS84 line strings in travel order): each point of the path within
     * maximumNodeDistanceInKM of a node passes that node, and the points between nodes form the
     * ways. Returns null for a path without points.
     */
    public NodeNetworkTrack computeNodeNetworkTrack(AppLayerPlanner planner, AppLayerID appLayerID, FList<LineString> lineStrings, double maximumNodeDistanceInKM) {
        FList<DBPoint> points = new FList<>();
        for (LineString lineString : lineStrings) points.addAll(lineString.getPoints());
        points = points.removeConsecutiveSames();
        if (points.isEmpty()) return null;

        FList<NodeNetworkTrackElement> elements = new FList<>();
        FList<DBPoint> way = new FList<>();
        NetworkPoint lastNode = null;
        boolean previousNearLastNode = false;
        for (DBPoint point : points) {
            way.add(point);
            NetworkPoint node = findNodeNear(point, maximumNodeDistanceInKM);
            boolean sameAsLastNode = node != null && lastNode != null && node.index == lastNode.index;
            boolean stillAtLastNode = sameAsLastNode && previousNearLastNode;
            previousNearLastNode = sameAsLastNode;
            if (node == null || stillAtLastNode) continue;
            if (way.size() >= 2) elements.add(NodeNetworkTrackElement.createWay(way));
            elements.add(NodeNetworkTrackElement.createNode(node));
            lastNode = node;
            previousNearLastNode = true;
            way = new FList<>();
            way.add(point);
        }
        if (way.size() >= 2) elements.add(NodeNetworkTrackElement.createWay(way));
        return new NodeNetworkTrack(appLayerID, elements);
    }

    private NetworkPoint findNodeNear(DBPoint wgs, double maximumDistanceInKM) {
        NetworkPoint nearest = null;
        double nearestDistance = maximumDistanceInKM;
        for (NetworkPoint node : nodes) {
            double distance = Distance.wgs(node.getWGS(), wgs);
            if (distance <= nearestDistance) {
                nearestDistance = distance;
                nearest = node;
            }
        }
        return nearest;
    }
}
