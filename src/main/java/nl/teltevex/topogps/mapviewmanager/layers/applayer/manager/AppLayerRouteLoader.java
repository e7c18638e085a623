/*
 * Turns a route stored in an app layer's network database into a Route with its metadata and
 * tracks, identified either by an ID string of the form "layer,route" or by an AppLayerID plus an
 * integer route index. The layer's database is opened for each load and closed in every case. The
 * route's signed line string IDs are fetched in one lookup, and negative IDs are reversed before
 * use. The line strings are then chained into tracks, and a new track starts wherever consecutive
 * pieces do not meet. While loading, the track and elevation data sources are collected with the
 * length of each line string. The projection field is kept between calls and replaced only when a
 * line string reports a different projection.
 */
package nl.teltevex.topogps.mapviewmanager.layers.applayer.manager;

import android.content.Context;
import android.content.res.Resources;

import java.util.Objects;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapviewmanager.datasource.DataSource;
import nl.teltevex.topogps.mapviewmanager.dem.DEMSourceID;
import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.heightprofile.HeightProfile;
import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.linestring.DimensionalLineString;
import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.linestring.LineString;
import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.linestring.LineString3D;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionBase;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionSelector;
import nl.teltevex.topogps.mapviewmanager.geometry.database.NetworkDataSources;
import nl.teltevex.topogps.mapviewmanager.geometry.database.NetworkDatabase;
import nl.teltevex.topogps.mapviewmanager.geometry.database.daos.NetworkDataSourceDAO;
import nl.teltevex.topogps.mapviewmanager.geometry.database.daos.NetworkLineStringDAO;
import nl.teltevex.topogps.mapviewmanager.geometry.database.entities.NetworkLineString;
import nl.teltevex.topogps.mapviewmanager.geometry.database.entities.NetworkRoute;
import nl.teltevex.topogps.mapviewmanager.geometry.elementary.Distance;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.misc.TL;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteCopyright;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.RouteKind;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.route.track.RouteTracks;
import nl.teltevex.topogps.tools.FPair;
import nl.teltevex.topogps.tools.NT;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.FMap;

public class AppLayerRouteLoader{

    private final AppLayerDatabaseManager databaseManager;
    private final Resources resources;
    /**
     * Cached projection used by getTrackPoints to convert stored coordinates to WGS84; it starts
     * as WGS84 and keeps whatever projection the last converted line string needed.
     */
    private ProjectionBase projection = ProjectionSelector.getProjection(ProjectionID.WGS84);

    public AppLayerRouteLoader(Context context) {
        this.databaseManager = new AppLayerDatabaseManager(context);
        this.resources = context.getResources();

    }

    // Public interface
    public Route loadRoute(String routeUniqueID){
        // A malformed ID string yields null here, before any database is opened.
        FPair<AppLayerID, Integer> IDs = this.extractIDs(routeUniqueID);
        if(IDs == null)return null;
        return loadRoute(IDs.first, IDs.second);
    }
    /**
     * Returns null when the route index is absent, when no tracks can be built, or when any
     * exception is thrown; exceptions are logged and swallowed.
     */
    public Route loadRoute(AppLayerID appLayerID, int routeID){
        NetworkDatabase networkDatabase = null;
        try {
            networkDatabase = this.databaseManager.getNetworkDatabase(appLayerID, "applayerrouteloader");
            NetworkRoute networkRoute = networkDatabase.getNetworkRouteDAO().loadNetworkRouteWithIndex(routeID);
            if(networkRoute == null)return null;

            NetworkLineStringDAO   networkLineStringDAO   = networkDatabase.getNetworkLineStringDAO();
            NetworkDataSourceDAO   networkDataSourceDAO   = networkDatabase.getNetworkDataSourceDAO();

            // Rebuilt in the same "layer,route" format that extractIDs parses, e.g. raw value 3
            // and route 17 give "3,17", because createRoute re-extracts the IDs from this string.
            String uniqueID = appLayerID.getRawValue()+","+routeID;
            return this.createRoute(networkRoute, uniqueID, networkLineStringDAO, networkDataSourceDAO);
        }catch(Exception exception){
            exception.printStackTrace();
            TL.v(this, exception.getMessage());
        }finally{
            // Done in finally so the database is closed on the early null return, on success and
            // after an exception alike.
            if(networkDatabase != null) networkDatabase.close();
        }
        return null;
    }

    // Private helpers
    private FPair<AppLayerID, Integer> extractIDs(String routeUniqueID){
        // Only the first two comma-separated parts are read and any further parts are ignored;
        // e.g. "3,17,x" gives layer raw value 3 and route 17, while "3" or "a,17" give null (the
        // latter through the caught NumberFormatException).
        String[] Elements =  routeUniqueID.split(",");
        if(Elements.length < 2) return null;
        try {
            int routeID = Integer.parseInt(Elements[1]);
            AppLayerID appLayerID = AppLayerID.createWithRawValue(Integer.parseInt(Elements[0]));
            if(appLayerID == null)return null;
            return new FPair<>(appLayerID, routeID);
        }catch(Exception ignored){}
        return null;
    }



    /**
     * The route's LID is the route index parsed back from uniqueID, and the whole route is
     * discarded (null) when getRouteTracks cannot build tracks.
     */
    private Route createRoute(NetworkRoute networkRoute, String uniqueID, NetworkLineStringDAO networkLineStringDAO, NetworkDataSourceDAO networkDataSourceDAO){
        FPair<AppLayerID, Integer> IDs = this.extractIDs(uniqueID);
        if(IDs == null)return null;
        AppLayerID appLayerID = IDs.first;

        Route route = new Route();
        route.setUniqueID(uniqueID);
        route.setLID(IDs.second);
        route.kind = RouteKind.APP_LAYER;

        route.setTitle(networkRoute.title);
        route.setDescription(this.createDescription(networkRoute));
        // The operator is used as the link name only when a website exists, so a route with an
        // operator but no website gets neither.
        if(networkRoute.website != null) {
            route.setUrl(networkRoute.website);
            route.setUrlName(networkRoute.routeOperator);
        }
        route.type = appLayerID.getDefaultRouteType();

        if(networkRoute.dataSourceID != null) {
            DataSource dataSource = networkDataSourceDAO.loadDataSourceWithIndex(networkRoute.dataSourceID);
            if(dataSource != null){
                route.author    = dataSource.getRouteAuthor();
                route.copyright = NT.nonNull(dataSource.getRouteCopyright(), new RouteCopyright(null, null, null));
            }
        }
        RouteTracks routeTracks = this.getRouteTracks(networkRoute, networkLineStringDAO, networkDataSourceDAO);
        if(routeTracks == null)return null;
        route.setTracks(routeTracks);
        route.setMetadataTrackInfo();
        return route;
    }


    /**
     * Joins the route text, a toll statement, the symbol and the difficulty with blank lines,
     * skipping absent ones; e.g. text "Loop" with toll false gives "Loop", a blank line, then the
     * no-toll string. Returns null when none are present.
     */
    private String createDescription(NetworkRoute networkRoute){
        FList<String> descriptionElements = new FList<>();
        descriptionElements.addIfNotNull(networkRoute.text);
        // Toll is a nullable Boolean: null adds nothing, while true and false each add their own
        // sentence.
        if(networkRoute.toll != null){
            if(networkRoute.toll) {
                descriptionElements.add(resources.getString(R.string.track_toll));
            }else{
                descriptionElements.add(resources.getString(R.string.track_no_toll));
            }
        }
        if(networkRoute.humanReadableSymbol != null){
            descriptionElements.add(resources.getString(R.string.general_Symbol)+": "+networkRoute.humanReadableSymbol);
        }
        if(networkRoute.difficulty != null){
            descriptionElements.add(resources.getString(R.string.track_difficulty)+": "+networkRoute.difficulty);
        }
        if(descriptionElements.size() > 0){
            return descriptionElements.collapse("\n\n");
        }
        return null;
    }

    private RouteTracks getRouteTracks(NetworkRoute networkRoute, NetworkLineStringDAO networkLineStringDAO, NetworkDataSourceDAO networkDataSourceDAO){
        FList<Integer> forwardLineStringIDs = networkRoute.forwardLineStringIDs;
        if(forwardLineStringIDs == null) return null;

        if(forwardLineStringIDs.size() > 1){
            // A route whose last ID repeats the first loses that last entry; e.g. [5, 8, -3, 5]
            // becomes [5, 8, -3], while [5, -5] stays as it is because the signs differ. The list
            // on networkRoute itself is shortened.
            if(Objects.equals(forwardLineStringIDs.getFirst(), forwardLineStringIDs.getLast())){
                forwardLineStringIDs.removeLast(); // Drop the repeated line string at the end.
            }
        }

        FPair<FList<NetworkLineString>, NetworkDataSources> lineStringsAndDataSources = getNetworkLineStrings(forwardLineStringIDs, networkLineStringDAO);
        if(lineStringsAndDataSources == null)return null;

        RouteTracks routeTracks = getRouteTracks(lineStringsAndDataSources.first);
        // A null map from the DAO is replaced by an empty one so the data source lookup below
        // always receives a map.
        FMap<Integer, DataSource> dataSourceMap = NT.nonNull(networkDataSourceDAO.fetchDataSourceMap(), new FMap<>());
        NetworkDataSources ds = lineStringsAndDataSources.second;

        // Track data sources are resolved through the ID map, elevation sources come from DEM
        // source IDs, and both lists are appended to the tracks built above.
        routeTracks.getTrackDataSources().addAll(ds
                .getTrackDataSources(dataSourceMap)
                .map(length -> length.dataSource));

        routeTracks.getElevationDataSources().addAll(ds
                .getElevationDataSources()
                .map(length -> length.dataSource));


        return routeTracks;
    }

    /**
     * Fetches every needed line string in one query keyed by absolute ID, then walks the signed
     * IDs in their original order so repeats and direction are kept; IDs with no stored line
     * string are skipped silently.
     */
    private FPair<FList<NetworkLineString>, NetworkDataSources> getNetworkLineStrings(FList<Integer> lineStringIDs, NetworkLineStringDAO networkLineStringDAO){
        FMap<Integer, NetworkLineString> networkLineStringMap = networkLineStringDAO.getNetworkLineStringsWithIndices(lineStringIDs.map(Math::abs));
        NetworkDataSources networkDataSources = new NetworkDataSources();
        FList<NetworkLineString> networkLineStrings = new FList<>();
        for(int lid : lineStringIDs){
            NetworkLineString nls = networkLineStringMap.get(Math.abs(lid));
            if(nls == null)continue;
            // A line string without a stored length counts as 0.0 for its data sources.
            double length = NT.nonNull(nls.length, 0.0);

            HeightProfile heightProfile = nls.getHeightProfile();
            if(heightProfile != null){
                for(DEMSourceID demSourceID : heightProfile.getDEMSourceIDs()){
                    networkDataSources.addElevationDataSource(demSourceID, length);
                }
            }
            for(Integer dataSourceID : nls.dataSourceIDs){
                networkDataSources.addTrackDataSource(dataSourceID, length);
            }
            // A negative ID means the line string is driven backwards, so its geometry is reversed
            // and its height profile is reversed using the original line's length in km; the data
            // sources were recorded above, before the reversal.
            if(lid < 0){
                LineString lineString = nls.getLineString();
                if(lineString != null){
                    nls.setLineString(lineString.getReversed());
                    if(heightProfile != null) {
                        nls.setHeightProfile(heightProfile.getReversed(lineString.computeLengthInKM()));
                    }
                }
            }
            networkLineStrings.add(nls);
        }
        return new FPair<>(networkLineStrings, networkDataSources);
    }

    /**
     * Appends the points of each line string to the current track and closes that track when the
     * next piece starts more than 0.005 (in Distance.wgs units) from the last point. Line strings
     * without geometry are skipped, so the gap check then uses the last point before them.
     */
    private RouteTracks getRouteTracks(FList<NetworkLineString> networkLineStrings){
        RouteTracks routeTracks = new RouteTracks();
        RouteTrack currentTrack = new RouteTrack();
        RouteItem currentLastRouteItem = null;
        for(NetworkLineString networkLineString : networkLineStrings){
            DimensionalLineString dimensionalLineString = networkLineString.getLargestDimensionalLineString();
            if(dimensionalLineString == null)continue;
            FList<RouteItem> trackPoints = getTrackPoints(dimensionalLineString);

            if(currentLastRouteItem != null) {
                RouteItem nextFirstRouteItem = trackPoints.getFirst();
                if(nextFirstRouteItem != null) {
                    // E.g. an end-to-start gap of 0.001 keeps the points in one track, while a gap
                    // of 0.01 closes the current track and opens a new one.
                    if (Distance.wgs(currentLastRouteItem.getPositionWGS(), nextFirstRouteItem.getPositionWGS()) > 0.005) {
                        // Guards against adding an empty track when a gap occurs before any points
                        // were collected.
                        if (!currentTrack.isEmpty()) {
                            routeTracks.getTracks().add(currentTrack);
                            currentTrack = new RouteTrack();
                        }
                    }
                }
            }
            currentTrack.getTrackPoints().addAll(trackPoints);
            currentLastRouteItem = trackPoints.getLast();
        }
        // Flushes the final track, which is never added inside the loop.
        if(currentTrack.getTrackPoints().size() > 0){
            routeTracks.getTracks().add(currentTrack);
        }
        return routeTracks;
    }



    /**
     * Prefers the 3D variant so each RouteItem keeps its elevation z; otherwise only 2D positions
     * are produced. The shared projection is swapped only when the line's projection ID differs
     * from the cached one.
     */
    private FList<RouteItem> getTrackPoints(DimensionalLineString dimensionalLineString) {
        LineString3D lineString3D = dimensionalLineString.getThreeDimensional();
        if(lineString3D != null){
            if(lineString3D.getSRS().projectionID != projection.getProjectionID()){
                projection = ProjectionSelector.getProjection(lineString3D.getSRS().projectionID);
            }
            return lineString3D.getPoints().map(p3d -> {
                DBPoint pointWGS = projection.wgs84FromRD(p3d.getXY());
                return new RouteItem(pointWGS, p3d.z);
            });
        }else{
            LineString line = dimensionalLineString.getTwoDimensional();
            if(line.getProjectionID() != projection.getProjectionID()){
                projection = ProjectionSelector.getProjection(line.getProjectionID());
            }
            return line.getPoints().map(point -> {
                DBPoint pointWGS = projection.wgs84FromRD(point);
                return new RouteItem(pointWGS);
            });
        }
    }

}
