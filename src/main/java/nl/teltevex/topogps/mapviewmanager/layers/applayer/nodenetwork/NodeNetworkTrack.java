package nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork;

import androidx.core.util.Pair;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.database.daos.NetworkLineStringDAO;
import nl.teltevex.topogps.mapviewmanager.geometry.elementary.Distance;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * A track over a node network of one app layer, as the nodes it passes with the ways between
 * them. A track without elements stands for a track off the network.
 */
public class NodeNetworkTrack {

    /** A position further than this (km) from every way of the track is not on the track. */
    static final double MAXIMUM_DISTANCE_TO_TRACK_IN_KM = 0.05;

    private final AppLayerID appLayerID;
    private final FList<NodeNetworkTrackElement> elements;

    public NodeNetworkTrack(AppLayerID appLayerID) {
        this(appLayerID, new FList<>());
    }

    public NodeNetworkTrack(AppLayerID appLayerID, FList<NodeNetworkTrackElement> elements) {
        this.appLayerID = appLayerID;
        this.elements = elements;
    }

    public AppLayerID getAppLayerID() {
        return appLayerID;
    }

    public FList<NodeNetworkTrackElement> getElements() {
        return elements;
    }

    public boolean isEmpty() {
        return elements.isEmpty();
    }

    public FList<NodeNetworkTrackElement> getNodes() {
        return elements.filter(e -> e.getType() == NodeNetworkTrackElement.Type.NODE);
    }

    public NodeNetworkTrack getReversed() {
        return new NodeNetworkTrack(appLayerID, elements.reversed().map(NodeNetworkTrackElement::getReversed));
    }

    /** The node titles in travel order, joined by dashes, e.g. "12 - 34 - 56". */
    public String getDescription(boolean reverse, SystemOfMeasurementFormatter formatter) {
        FList<String> titles = getNodes().compactMap(e -> e.getNetworkPoint().title);
        return (reverse ? titles.reversed() : titles).collapse(" - ");
    }

    /**
     * The way closest to the position, if within 50 m. Where ways lie equally close (a way
     * followed out and back), the first way heading along course (degrees) wins.
     */
    public NodeNetworkTrackLocation findLocation(DBPoint wgs, Double course) {
        NodeNetworkTrackLocation best = null;
        double bestDistance = MAXIMUM_DISTANCE_TO_TRACK_IN_KM;
        for (int i = 0; i < elements.size(); i++) {
            NodeNetworkTrackElement element = elements.get(i);
            if (element.getType() != NodeNetworkTrackElement.Type.WAY || element.getPoints().isEmpty()) continue;
            Pair<DBPoint, Integer> closest = NetworkLineStringDAO.closestPointOnLine(element.getPoints(), wgs);
            double distance = Distance.wgs(wgs, closest.first);
            boolean closer = distance < bestDistance - 1e-6;
            boolean tie = best != null && Math.abs(distance - bestDistance) <= 1e-6;
            if (closer || (tie && course != null && headsAlong(element.getPoints(), closest.second, course)
                    && !headsAlong(elements.get(best.elementsIndex).getPoints(), best.segmentIndex, course))) {
                bestDistance = distance;
                best = new NodeNetworkTrackLocation(i, closest.first, closest.second);
            }
        }
        return best;
    }

    /** The next node after the location and the one after it; null when no node lies ahead. */
    public NodeNetworkTrackUpcomingNodes getUpcomingNodes(DBPoint wgs, NodeNetworkTrackLocation location) {
        NodeNetworkTrackElement way = elements.getSafe(location.elementsIndex);
        if (way == null) return null;
        FList<DBPoint> points = way.getPoints();
        double distance = Distance.wgs(location.wgsOnTrack, points.get(Math.min(location.segmentIndex + 1, points.size() - 1)));
        for (int p = location.segmentIndex + 1; p + 1 < points.size(); p++) {
            distance += Distance.wgs(points.get(p), points.get(p + 1));
        }
        String nextNode = null;
        for (int i = location.elementsIndex + 1; i < elements.size(); i++) {
            NodeNetworkTrackElement element = elements.get(i);
            if (element.getType() == NodeNetworkTrackElement.Type.NODE) {
                if (nextNode == null) {
                    nextNode = element.getNetworkPoint().title;
                } else {
                    return new NodeNetworkTrackUpcomingNodes(nextNode, element.getNetworkPoint().title, distance, appLayerID);
                }
            } else if (nextNode == null && element.getType() == NodeNetworkTrackElement.Type.WAY) {
                distance += lengthInKM(element.getPoints());
            }
        }
        return nextNode == null ? null : new NodeNetworkTrackUpcomingNodes(nextNode, null, distance, appLayerID);
    }

    private static boolean headsAlong(FList<DBPoint> points, int segment, double course) {
        if (segment + 1 >= points.size()) return false;
        DBPoint a = points.get(segment);
        DBPoint b = points.get(segment + 1);
        double bearing = Math.toDegrees(Math.atan2((b.y - a.y) * Math.cos(Math.toRadians(a.x)), b.x - a.x));
        double difference = Math.abs(((bearing - course) % 360 + 540) % 360 - 180);
        return difference < 90;
    }

    static double lengthInKM(FList<DBPoint> points) {
        double length = 0;
        for (int p = 0; p + 1 < points.size(); p++) length += Distance.wgs(points.get(p), points.get(p + 1));
        return length;
    }
}
