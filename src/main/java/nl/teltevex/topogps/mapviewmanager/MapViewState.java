package nl.teltevex.topogps.mapviewmanager;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridID;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.manager.AppLayerConfiguration;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.mapboundaries.MapBoundaries;
import nl.teltevex.topogps.mapviewmanager.map.mapboundaries.MapBoundaryType;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * What the map view shows, kept across restarts: the map, scale, grid, the map centre and the
 * last known position (both WGS84, null when unknown), and the loaded app layers, routes and
 * waypoints.
 */
public class MapViewState {

    /**
     * Which stored point the map is centred on first when the state is restored.
     */
    public enum MapCenterPreference {
        LAST_KNOWN_POSITION,
        LAST_KNOWN_MAP_CENTER
    }

    private MapID mapID;
    private double scale = 1;
    private GridID gridID;
    private DBPoint lastKnownMapCenterWGS;
    private DBPoint lastKnownPositionWGS;
    private FList<AppLayerConfiguration> loadedAppLayerConfigurations = new FList<>();
    private FList<Integer> loadedRouteLIDs = new FList<>();
    private FList<Integer> loadedWaypointLIDs = new FList<>();

    /**
     * The preferred point if it lies on the state's map, else the other point if that does, else
     * null. Every known point lies on a world map.
     */
    public DBPoint getSuggestedMapCenterWGS(MapBoundaries mapBoundaries, MapCenterPreference mapCenterPreference) {
        boolean positionFirst = mapCenterPreference == MapCenterPreference.LAST_KNOWN_POSITION;
        DBPoint first = positionFirst ? lastKnownPositionWGS : lastKnownMapCenterWGS;
        DBPoint second = positionFirst ? lastKnownMapCenterWGS : lastKnownPositionWGS;
        if (liesOnMap(first, mapBoundaries)) {
            return first;
        }
        if (liesOnMap(second, mapBoundaries)) {
            return second;
        }
        return null;
    }

    private boolean liesOnMap(DBPoint wgs, MapBoundaries mapBoundaries) {
        if (wgs == null || mapID == null) {
            return false;
        }
        return mapID.isWorldMap() || mapBoundaries.contains(mapID, wgs, MapBoundaryType.TRUE_BOUNDARY);
    }

    public MapID getMapID() {
        return mapID;
    }

    public void setMapID(MapID mapID) {
        this.mapID = mapID;
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public GridID getGridID() {
        return gridID;
    }

    public void setGridID(GridID gridID) {
        this.gridID = gridID;
    }

    public DBPoint getLastKnownMapCenterWGS() {
        return lastKnownMapCenterWGS;
    }

    public void setLastKnownMapCenterWGS(DBPoint lastKnownMapCenterWGS) {
        this.lastKnownMapCenterWGS = lastKnownMapCenterWGS;
    }

    public DBPoint getLastKnownPositionWGS() {
        return lastKnownPositionWGS;
    }

    public void setLastKnownPositionWGS(DBPoint lastKnownPositionWGS) {
        this.lastKnownPositionWGS = lastKnownPositionWGS;
    }

    public FList<AppLayerConfiguration> getLoadedAppLayerConfigurations() {
        return loadedAppLayerConfigurations;
    }

    public void setLoadedAppLayerConfigurations(FList<AppLayerConfiguration> loadedAppLayerConfigurations) {
        this.loadedAppLayerConfigurations = loadedAppLayerConfigurations;
    }

    public FList<Integer> getLoadedRouteLIDs() {
        return loadedRouteLIDs;
    }

    public void setLoadedRouteLIDs(FList<Integer> loadedRouteLIDs) {
        this.loadedRouteLIDs = loadedRouteLIDs;
    }

    public FList<Integer> getLoadedWaypointLIDs() {
        return loadedWaypointLIDs;
    }

    public void setLoadedWaypointLIDs(FList<Integer> loadedWaypointLIDs) {
        this.loadedWaypointLIDs = loadedWaypointLIDs;
    }
}
