/*
 * Maps routes and route folders to the "routes" table of a FolderDatabase: contentValuesOfItem
 * turns a Route into column values and itemFromCursor turns a row back into a Route. The column
 * names in COLUMNS, COLUMN_DEFINITIONS and both mapping methods must agree. The tracks column is
 * created with the table but is absent from COLUMNS and from the content values, so reads and
 * saves through this class never touch the blob, and RouteCache handles it directly. Removing a
 * route also removes its waypoints, through a route waypoint cache obtained from UserData.
 */
package nl.teltevex.topogps.database.newfolder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapElementType;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteAuthor;
import nl.teltevex.topogps.route.RouteCopyright;
import nl.teltevex.topogps.route.RouteType;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.userdata.UserData;

/**
 * The routes and route folders without their tracks and waypoints: what lists, filters and
 * details need. RouteCache reads and writes the tracks (column "tracks") and the waypoints.
 */
public class RouteMetadataCache extends FolderDatabase<Route> {

    private static final String TABLE_NAME = "routes";
    /**
     * Package-private so RouteCache can query and update it directly; leaving it out of COLUMNS
     * keeps list fetches from reading track blobs.
     */
    static final String COLUMN_TRACKS = "tracks";

    /**
     * withBaseColumns puts the seven base columns first. Each name here must be a key in
     * contentValuesOfItem and in COLUMN_DEFINITIONS, because itemFromCursor finds columns with
     * getColumnIndexOrThrow and throws on any column not read.
     */
    private static final String[] COLUMNS = withBaseColumns("type", "length", "duration",
            "startlat", "startlon", "finishlat", "finishlon", "description", "keywords", "url", "urlname",
            "uid", "uidpassword", "uiddspassword", "uidsources", "version", "topogpsversion",
            "authorname", "authoremail", "authorurl", "copyrightholder", "copyrightlicense", "copyrightyear",
            "reverse");

    /**
     * Used only by onCreate when the database file is first made; the helper stays at version 1
     * with an empty onUpgrade, so editing these definitions does not change an existing table.
     */
    private static final String COLUMN_DEFINITIONS = "type integer, length double, duration double, " +
            "startlat double, startlon double, finishlat double, finishlon double, description text, " +
            "keywords text, url text, urlname text, uid integer, uidpassword text, uiddspassword text, " +
            "uidsources text, version integer, topogpsversion text, authorname text, authoremail text, " +
            "authorurl text, copyrightholder text, copyrightlicense text, copyrightyear integer, " +
            "reverse integer, " + COLUMN_TRACKS + " blob";

    /**
     * Needed only by didRemoveItem, to create a route waypoint cache.
     */
    private final UserData userData;

    public RouteMetadataCache(Context context, String databaseName, UserData userData) {
        super(context, databaseName, TABLE_NAME, COLUMN_DEFINITIONS);
        this.userData = userData;
    }

    /**
     * The waypoints of a removed route go with it.
     */
    @Override
    protected void didRemoveItem(Route item) {
        // Folders and routes without a unique ID own no waypoints; a forced folder removal reaches
        // each route inside it, because removeItemWithLID runs once per child.
        if (item.isFolder() || item.getUniqueID() == null) {
            return;
        }
        // A fresh cache is opened for each removal and closed by try-with-resources, which also
        // closes its ImagesCache. The empty keep list removes every waypoint with this parent.
        // Exceptions are swallowed here, after the route row is already deleted, so the route's
        // removal still counts as done.
        try (WaypointCache waypointCache = userData.createRouteWaypointCache()) {
            waypointCache.removeItemsWithUniqueParentID(item.getUniqueID(), new FList<>());
        } catch (Exception ignored) {
        }
    }

    @Override
    protected MapElementType getMapElementType() {
        return MapElementType.ROUTE;
    }

    @Override
    protected String[] getColumns() {
        return COLUMNS;
    }

    @Override
    protected void setStorageIDs(Route item, int LID, String uniqueID) {
        // saveItem calls this twice: with LID -1 before the insert, so the content values carry
        // the unique ID, and then with the LID the insert returned.
        item.setLID(LID);
        item.setUniqueID(uniqueID);
    }

    @Override
    protected ContentValues contentValuesOfItem(Route route) {
        // Starts with the base columns: unique ID, parent ID, folder flag, title and the two
        // dates.
        ContentValues cv = contentValuesOfFolderItem(route);
        cv.put("type", route.type.getRawValue());
        cv.put("length", route.getLength());
        cv.put("duration", route.getTime());
        DBPoint start = route.getStartPositionWGS();
        DBPoint finish = route.getFinishPositionWGS();
        // A missing start or finish position stores NULL in both of its coordinate columns;
        // point() rebuilds a position only when both are present.
        cv.put("startlat", start != null ? start.x : null);
        cv.put("startlon", start != null ? start.y : null);
        cv.put("finishlat", finish != null ? finish.x : null);
        cv.put("finishlon", finish != null ? finish.y : null);
        cv.put("description", route.getDescription());
        cv.put("keywords", route.getKeyWords());
        cv.put("url", route.getUrl());
        cv.put("urlname", route.getUrlName());
        cv.put("uid", route.getUID());
        cv.put("uidpassword", route.getUIDPassword());
        cv.put("uiddspassword", route.getUIDDirectSourcePassword());
        cv.put("uidsources", route.getUIDSources());
        cv.put("version", route.getVersion());
        cv.put("topogpsversion", route.getTopoGPSversion());
        cv.put("authorname", route.author.name);
        cv.put("authoremail", route.author.emailAddress);
        cv.put("authorurl", route.author.url);
        cv.put("copyrightholder", route.copyright.holder);
        cv.put("copyrightlicense", route.copyright.license);
        // The year may be null; itemFromCursor reads a NULL year back as null.
        cv.put("copyrightyear", route.copyright.year);
        // Stored as 1 or 0, and read back with == 1.
        cv.put("reverse", route.getSettings().getReverseDirection() ? 1 : 0);
        return cv;
    }

    @Override
    protected Route itemFromCursor(Cursor c) {
        Route route = new Route();
        readFolderItem(c, route);
        // RouteType.UNKNOWN is passed along with the stored raw type value.
        route.type = RouteType.createWithRawValue(intOfColumn(c, "type"), RouteType.UNKNOWN);
        // A NULL length or duration reads back as NaN through doubleOfColumn.
        route.setLength(doubleOfColumn(c, "length"));
        route.setTime(doubleOfColumn(c, "duration"));
        route.setStartPositionWGS(point(nullableDoubleOfColumn(c, "startlat"), nullableDoubleOfColumn(c, "startlon")));
        route.setFinishPositionWGS(point(nullableDoubleOfColumn(c, "finishlat"), nullableDoubleOfColumn(c, "finishlon")));
        route.setDescription(stringOfColumn(c, "description"));
        route.setKeyWords(stringOfColumn(c, "keywords"));
        route.setUrl(stringOfColumn(c, "url"));
        route.setUrlName(stringOfColumn(c, "urlname"));
        route.setUID(intOfColumn(c, "uid"));
        route.setUIDPassword(stringOfColumn(c, "uidpassword"));
        route.setUIDDirectSourcePassword(stringOfColumn(c, "uiddspassword"));
        route.setUIDSources(stringOfColumn(c, "uidsources"));
        route.setVersion(intOfColumn(c, "version"));
        route.setTopoGPSversion(stringOfColumn(c, "topogpsversion"));
        route.author = new RouteAuthor(stringOfColumn(c, "authorname"), stringOfColumn(c, "authoremail"), stringOfColumn(c, "authorurl"));
        // The year is read by index so that a NULL can be told apart and kept as null.
        int yearIndex = c.getColumnIndexOrThrow("copyrightyear");
        route.copyright = new RouteCopyright(stringOfColumn(c, "copyrightholder"), stringOfColumn(c, "copyrightlicense"),
                c.isNull(yearIndex) ? null : c.getInt(yearIndex));
        route.getSettings().setReverseDirection(intOfColumn(c, "reverse") == 1);
        return route;
    }

    /**
     * Example: a latitude of 52.1 with a NULL longitude gives no position at all.
     */
    private static DBPoint point(Double lat, Double lon) {
        return lat != null && lon != null ? new DBPoint(lat, lon) : null;
    }
}
