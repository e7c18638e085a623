package nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * The node-network tracks of a planned route, one per route track and at the same index. Tracks
 * planned off the network are empty tracks.
 */
public class NodeNetworkRoute {

    /** The layer given to empty tracks; an empty track stands for no layer. */
    public static final AppLayerID defaultEmptyAppLayerID = AppLayerID.HIKING_NODE_NETWORK;

    private final FList<NodeNetworkTrack> tracks;

    public NodeNetworkRoute() {
        this.tracks = new FList<>();
    }

    public NodeNetworkRoute(NodeNetworkRoute other) {
        this.tracks = other.tracks.shallowCopy();
    }

    public FList<NodeNetworkTrack> getTracks() {
        return tracks;
    }

    public void add(NodeNetworkTrack track) {
        tracks.add(track);
    }

    public void replaceTrack(int index, NodeNetworkTrack track) {
        if (index < 0) return;
        while (tracks.size() <= index) tracks.add(emptyTrack());
        tracks.set(index, track);
    }

    public void clearTrack(int index) {
        if (tracks.isValidIndex(index)) tracks.set(index, emptyTrack());
    }

    public void removeTrack(int index) {
        if (tracks.isValidIndex(index)) tracks.remove(index);
    }

    /** An index past the end appends, as RouteTracks does. */
    public void insertEmptyTrack(int index) {
        if (index < 0) return;
        tracks.add(Math.min(index, tracks.size()), emptyTrack());
    }

    /**
     * Splits track index at the position: the first part stays at index and ends there, the
     * second part, from there on, becomes track index + 1.
     */
    public void cutTrack(int index, DBPoint wgs) {
        NodeNetworkTrack track = tracks.getSafe(index);
        if (track == null) return;
        NodeNetworkTrackLocation location = track.findLocation(wgs, null);
        if (location == null) {
            tracks.add(index + 1, emptyTrack());
            return;
        }
        FList<NodeNetworkTrackElement> first = new FList<>(track.getElements().subList(0, location.elementsIndex));
        FList<NodeNetworkTrackElement> second = new FList<>();
        FList<DBPoint> points = track.getElements().get(location.elementsIndex).getPoints();
        FList<DBPoint> before = new FList<>(points.subList(0, location.segmentIndex + 1));
        before.add(location.wgsOnTrack);
        FList<DBPoint> after = new FList<>();
        after.add(location.wgsOnTrack);
        after.addAll(points.subList(location.segmentIndex + 1, points.size()));
        first.add(NodeNetworkTrackElement.createWay(before.removeConsecutiveSames()));
        second.add(NodeNetworkTrackElement.createWay(after.removeConsecutiveSames()));
        second.addAll(track.getElements().subList(location.elementsIndex + 1, track.getElements().size()));
        tracks.set(index, new NodeNetworkTrack(track.getAppLayerID(), first));
        tracks.add(index + 1, new NodeNetworkTrack(track.getAppLayerID(), second));
    }

    /**
     * The tracks as one track per connected stretch over one layer: consecutive non-empty tracks
     * of the same layer are joined (a node ending one and starting the next counts once); empty
     * tracks separate stretches and are left out.
     */
    public FList<NodeNetworkTrack> collapse() {
        FList<NodeNetworkTrack> result = new FList<>();
        NodeNetworkTrack current = null;
        for (NodeNetworkTrack track : tracks) {
            if (track == null || track.isEmpty()) {
                current = null;
                continue;
            }
            if (current != null && current.getAppLayerID() == track.getAppLayerID()) {
                FList<NodeNetworkTrackElement> elements = current.getElements();
                FList<NodeNetworkTrackElement> next = track.getElements();
                NodeNetworkTrackElement last = elements.getLast();
                NodeNetworkTrackElement first = next.getFirst();
                boolean sameNode = last.getType() == NodeNetworkTrackElement.Type.NODE && first.getType() == NodeNetworkTrackElement.Type.NODE
                        && last.getNetworkPoint().index == first.getNetworkPoint().index;
                elements.addAll(sameNode ? next.subList(1, next.size()) : next);
            } else {
                current = new NodeNetworkTrack(track.getAppLayerID(), track.getElements().shallowCopy());
                result.add(current);
            }
        }
        return result;
    }

    private static NodeNetworkTrack emptyTrack() {
        return new NodeNetworkTrack(defaultEmptyAppLayerID);
    }
}
