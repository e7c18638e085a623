/*
 * Picks the map ID to show for one WGS point or a set of points, weighing the current map, map
 * boundaries, purchased access and per-map tile access tables. Route and waypoint entry points
 * turn their input into WGS points through PointsSurvey and pass them to the list variant. The
 * list variant asks the single-point variant for each point and falls back to the last accessed
 * world map when the answers differ. The current map ID, the boundaries and the tile access tables
 * are shared state, and the tables are refreshed only by the constructor and the reload methods.
 */
package nl.teltevex.topogps.mapviewmanager.map.mapsuggestor;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Coordinate;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerSelector;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.mapviewmanager.map.MapSets;
import nl.teltevex.topogps.mapviewmanager.map.mapboundaries.MapBoundaries;
import nl.teltevex.topogps.mapviewmanager.map.mapboundaries.MapBoundaryType;
import nl.teltevex.topogps.purchase.MapAccess.BaseMapAccess;
import nl.teltevex.topogps.purchase.boughttable.TileAccessTable;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;

public class MapSuggestor {

    /**
     * Source of access rights, of the accessible detailed maps, of the tile access tables and of
     * the fallback world map ID.
     */
    private final BaseMapAccess mapAccess;
    private MapBoundaries mapBoundaries;
    private MapID currentMapID;
    private HashMap<MapID, MapID> regionParentMapIDs = new HashMap<>();
    /**
     * One projection-aware coordinate per tile-buy map, filled once in setup; it converts a WGS
     * point into that map's x/y before the point is tested against the map's tile access table.
     */
    private HashMap<MapID,Coordinate> tileBuyMapCoordinates = new HashMap<>();
    /**
     * Tile access table per tile-buy map; a map without an entry here is not filtered by tiles in
     * suggestedMapID.
     */
    private HashMap<MapID, TileAccessTable> tileBuyMapTileAccessTables = new HashMap<>();
    /**
     * When true, which is the default, a current world map is kept for any point; when false, a
     * world map may give way to a detailed map.
     */
    private boolean doNotChangeFromWorldMapToTopographicMap = true;
    /**
     * Optional provider of the current view center; with a world map current and no source set,
     * suggestedMapID never picks a detailed map.
     */
    private WGSCenter wgsCenterSource;

    /**
     * Setup runs after the fields are assigned, so the tile access tables are loaded from
     * mapAccess during construction.
     */
    public MapSuggestor(BaseMapAccess mapAccess, MapID currentMapID, MapBoundaries mapBoundaries){
        this.mapAccess = mapAccess;
        this.currentMapID = currentMapID;
        this.mapBoundaries = mapBoundaries;
        setup();
    }

    public void setDoNotChangeFromWorldMapToTopographicMap(boolean doNotChangeFromWorldMapToTopographicMap) {
        this.doNotChangeFromWorldMapToTopographicMap = doNotChangeFromWorldMapToTopographicMap;
    }

    public void setMapBoundaries(MapBoundaries mapBoundaries) {
        this.mapBoundaries = mapBoundaries;
    }

    public void setWGSCenterSource(WGSCenter wgsCenterSource) {
        this.wgsCenterSource = wgsCenterSource;
    }

    private void setup(){
        setTileBuyMapCoordinates();
        reloadTileAccessTables();
    }

    /**
     * Builds one coordinate per tile-buy map from that map's projection parameters, so later
     * conversions need not look the map up again.
     */
    private void setTileBuyMapCoordinates(){
        for(MapID mapID : MapSets.tileBuyMaps){
            BaseMap map = MapSelector.getMapWithID(mapID);
            Coordinate coordinate = new Coordinate(map.getProjectionParameters());
            tileBuyMapCoordinates.put(mapID,coordinate);
        }
    }

    /**
     * Clearing first drops stale tables; maps without tile-buy possibility get no entry because
     * reloadTileAccessTable skips them.
     */
    public void reloadTileAccessTables(){
        tileBuyMapTileAccessTables.clear();
        for(MapID mapID : MapSets.tileBuyMaps){
            reloadTileAccessTable(mapID);
        }
    }

    /**
     * Replaces the stored table for one map; a map without tile-buy possibility is ignored, so any
     * earlier entry for it is left as it was.
     */
    public void reloadTileAccessTable(MapID mapID){
        if(!mapID.hasTileBuyPossibility()) return;
        TileAccessTable table = mapAccess.tileAccessTable(mapID);
        tileBuyMapTileAccessTables.put(mapID, table);
    }

    /**
     * With world-map access the list holds only the detailed maps the user can open, otherwise all
     * detailed maps. Either way it is sorted ascending by the raw value of the map type, which
     * sets the order in which suggestedMapID tries them.
     */
    public final FList<MapID> getPreferredMapIDs(){
        // Voor accurate resultaat zouden region submaps uit MapSets.detailedMaps
        // vervangen moeten worden door reguliere parent maps als er geen toegang is tot region submap.
        FList<MapID> preferredMapIDList = new FList<>();
        if(mapAccess.hasAccessToWorldMap()){
            preferredMapIDList.addAll(mapAccess.getAccessibleDetailedMapIDs());
        } else {
            preferredMapIDList.addAll(MapSets.detailedMaps);
        }
        preferredMapIDList.fsort((m1, m2) -> Integer.compare(m1.getType().getRawValue(), m2.getType().getRawValue()));
        return preferredMapIDList;
    }

    public MapID suggestedMapID(DBPoint wgs) {
        // Suggestie t.a.v. currentMapID: Er wordt een voorkeur gegeven aan currentMapID.
        // Deze wordt  teruggegeven als zijn boundaries het punt bevatten.
        return suggestedMapID(wgs, getPreferredMapIDs(),getCurrentCenterWGS());
    }

    /**
     * Returns null when no center source has been set.
     */
    private DBPoint getCurrentCenterWGS(){
        if(wgsCenterSource == null) return null;
        return wgsCenterSource.getWGSCenter();
    }

    /**
     * The first point's map becomes the suggestion, and the first later point with a different map
     * switches to the last accessed world map and ends the loop. Points resolving to A, A, B give
     * the last world map; A, A, A give A. An empty list, or any exception, returns currentMapID.
     */
    public MapID suggestedMapID(List<DBPoint> points){

        // worldMapID is altijd toegestaan,
        // de andere mapID's moeten allemaal gelijk zijn als ze verschillen van worldMapID.

        FList<MapID> preferredMapIDs = getPreferredMapIDs();
        DBPoint currentCenterWGS = getCurrentCenterWGS();

        MapID suggestedMapID = currentMapID;
        boolean firstSuggestionDone = false;

        try {
            for (DBPoint wgsPoint : points) {
                MapID mapID = suggestedMapID(wgsPoint, preferredMapIDs,currentCenterWGS);
                // A region submap the user cannot access is replaced by its recorded parent, if
                // there is one, before the comparison.
                if(mapID.isRegionSubMap()){
                    if(!mapAccess.hasAccess(mapID)){
                        MapID parentMapID = regionParentMapIDs.get(mapID);
                        if(parentMapID != null) mapID = parentMapID;
                    }
                }
                if (!firstSuggestionDone) {
                    suggestedMapID = mapID;
                    firstSuggestionDone = true;
                } else if (mapID != suggestedMapID) {
                    // Verschillende kaarten: terugvallen op de laatst gebruikte wereldkaart.
                    suggestedMapID = mapAccess.getLastAccessedWorldMapID();
                    break;
                }
            }
        } catch (Exception e) {
            suggestedMapID = currentMapID;
        }
        return suggestedMapID;
    }

    /**
     * Routes are sampled track by track, and the sampled points are suggested as one set.
     */
    public MapID suggestedMapIDForRoutes(List<Route> routeList) {
        FList<DBPoint> points = PointsSurvey.surveyRoutes(routeList);
        return suggestedMapID(points);
    }

    public MapID suggestedMapIDForWaypoints(List<Waypoint> waypoints){
        FList<DBPoint> points = PointsSurvey.surveyWaypoints(waypoints);
        return suggestedMapID(points);
    }

    public MapID suggestedMapIDForRoute(Route route) {
        FList<DBPoint> points = PointsSurvey.surveyRoute(route);
        return suggestedMapID(points);
    }

    /**
     * An invalid waypoint position keeps the current map instead of asking for a suggestion.
     */
    public MapID suggestedMapIDForWaypoint(Waypoint waypoint){
        DBPoint wgsPoint = waypoint.getPositionWGS();
        return (WGSPoint.isValid(wgsPoint)) ? suggestedMapID(wgsPoint) : currentMapID;
    }

    /**
     * Takes the plain suggestion and checks it against the layer's compatible maps: null means any
     * map fits, otherwise an incompatible suggestion is replaced by MapID.OSM.
     */
    public MapID suggestedMapIDForAppLayerID(AppLayerID appLayerID, DBPoint wgs) {

        // Zo nodig wordt gekozen voor OSM tiles.

        MapID suggestedMapID = suggestedMapID(wgs);

        FList<MapID> compatibleMapIDs = AppLayerSelector.getLayer(appLayerID).getCompatibleMapIDs();

        // Compatibilitaet met tiles
        if (compatibleMapIDs == null) {
            return suggestedMapID;
        } else {
            return (compatibleMapIDs.contains(suggestedMapID)) ? suggestedMapID : MapID.OSM;
        }
    }

    /**
     * Changes the map that later suggestions prefer; nothing is recomputed here.
     */
    public void setCurrentMapID(MapID currentMapID) {
        this.currentMapID = currentMapID;
    }

    /**
     * Decision order: keep a world map when so configured, and keep a non-world current map if its
     * true boundary holds the point. Otherwise try the preferred maps in order and return the
     * first one accepted, or else the last accessed world map.
     */
    public final MapID suggestedMapID(DBPoint wgs, Collection<MapID> preferredMapIDs, final DBPoint currentCenterWGS){
        // Een wereldkaart blijft staan als dat zo ingesteld is; anders heeft currentMapID voorrang
        // als zijn boundaries het punt bevatten.

        if(currentMapID.isWorldMap()){
            if(doNotChangeFromWorldMapToTopographicMap) return currentMapID;
        } else if (mapBoundaries.contains(currentMapID,wgs, MapBoundaryType.TRUE_BOUNDARY)){
            return currentMapID;
        }

        for(MapID mapID : preferredMapIDs){
            // With world-map access, a tile-buy map that has a table is skipped unless the point,
            // converted to its x/y, lies in a bought tile; a missing coordinate also skips it.
            if(mapID.hasTileBuyPossibility() && mapAccess.hasAccessToWorldMap()) {
                TileAccessTable tileAccessTable = tileBuyMapTileAccessTables.get(mapID);
                if (tileAccessTable != null) {
                    Coordinate coordinate = tileBuyMapCoordinates.get(mapID);
                    if (coordinate == null || !tileAccessTable.containsPoint(coordinate.xyFromWGS(wgs))) {
                        continue;
                    }
                }
            }
            // A candidate whose authoritative boundary holds the point is taken at once from a
            // non-world map. From a world map it is taken only when the view center is known and
            // lies outside that candidate's authoritative boundary.
            if(mapBoundaries.contains(mapID,wgs, MapBoundaryType.AUTHORIATIVE_BOUNDARY)) {
                if (!currentMapID.isWorldMap() || (currentCenterWGS != null &&
                        !mapBoundaries.contains(mapID, currentCenterWGS, MapBoundaryType.AUTHORIATIVE_BOUNDARY))) {
                    return mapID;
                }
            }
        }
        return mapAccess.getLastAccessedWorldMapID();
    }

    public MapBoundaries getMapBoundaries() {
        return mapBoundaries;
    }
}
