/*
 * A single shared instance keeps the coordinate systems the app can show, turns WGS84 points into
 * display strings and (title, value) rows, and turns typed projected coordinates back into
 * waypoints. The constructor fills a standard list and a national list, builds one projection per
 * ID into a map, and starts with every displayable ID allowed for the user. Preferences can later
 * replace that allowed list. Formatting, validation and description lookups all go through the
 * projection map and give null or false for IDs missing from it. The indexed methods treat
 * positions 0 to n-1 as the user-allowed list and position n as an extra grid row when a grid ID
 * is given.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate;

import android.content.res.Resources;

import java.util.HashSet;
import java.util.Set;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.GPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.CoordinateOrder;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionBase;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionDescription;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionSelector;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.WGSBounds;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grid;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridID;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridType;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grids.DecimalDegreesGrid;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.positionsearch.CoordinatesParser;
import nl.teltevex.topogps.tools.DoubleTools;
import nl.teltevex.topogps.tools.FPair;
import nl.teltevex.topogps.tools.NT;
import nl.teltevex.topogps.tools.StringTools;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.FMap;
import nl.teltevex.topogps.waypoint.Waypoint;

/*
    Defines:
    - which coordinate systems are displayable
    - how the coordinate systems are formatted
    - how the coordinates are parsed
 */
public class DisplayCoordinates
{
    /**
     * Created eagerly when the class loads, so every projection is built at that moment; the
     * constructor is public, so callers can still create separate instances that do not share this
     * state.
     */
    private   static final DisplayCoordinates               mInstance = new DisplayCoordinates();
    /**
     * Stays null until setResources is called; while it is null, both longDescription and
     * veryLongDescription return null for every ID.
     */
    private Resources r;            //todo: move to a "string provider" class so that DisplayCoordinates is not dependent on Android anymore
    /**
     * Replaced as a whole by the synchronized setter and read only through the synchronized
     * getter, which hands out a new list, so callers can iterate their copy without holding the
     * lock.
     */
    private FList<ProjectionID>                             _notThreadSafe_userAllowedProjectionIDs = new FList<>();
    private final FList<ProjectionID>                       standardDisplayableProjectionIDs        = new FList<>();
    /**
     * Standard IDs first, then the national ones; this order is the order of rows in
     * coordinateDescriptions.
     */
    private final FList<ProjectionID>                       allDisplayableProjectionIDs             = new FList<>();
    /**
     * National and regional systems; parse, projectionID, suggestedTitle and
     * preferredRDProjectionIDs consider only these as projected input.
     */
    private final FList<ProjectionID>                       rdProjectionIDs                         = new FList<>();
    /**
     * One projection per displayable ID, filled once in the constructor; an ID without an entry is
     * rejected by every lookup in this class.
     */
    private final FMap<ProjectionID, ProjectionBase>        projections                             = new FMap<>();
    /**
     * Single-entry cache for getGrid; it starts as a decimal-degrees grid on WGS84, so the cache
     * check in getGrid always has a grid to compare against.
     */
    private Grid                                            grid                                    = new DecimalDegreesGrid(ProjectionID.WGS84);
    private final int numberOfDecimalPlaces = 0;

    public DisplayCoordinates()
    {
        //(*) set all coordinate systems that can be displayed in the coordinates panel
        this.standardDisplayableProjectionIDs.add(ProjectionID.WGS84);
        this.standardDisplayableProjectionIDs.add(ProjectionID.WGS84_DEGREE_MINUTES);
        this.standardDisplayableProjectionIDs.add(ProjectionID.WGS84_DEGREE_MINUTES_SECONDS);
        this.standardDisplayableProjectionIDs.add(ProjectionID.UTM_WORLD);
        this.standardDisplayableProjectionIDs.add(ProjectionID.MGRS_WORLD);
        this.standardDisplayableProjectionIDs.add(ProjectionID.MAIDENHEAD);

        this.rdProjectionIDs.add(ProjectionID.RD);
        this.rdProjectionIDs.add(ProjectionID.LAMBERT93);
        this.rdProjectionIDs.add(ProjectionID.LAMBERT2008);
        this.rdProjectionIDs.add(ProjectionID.SWEREF99TM);
        this.rdProjectionIDs.add(ProjectionID.SWEREF99TM_REVERSED);
        this.rdProjectionIDs.add(ProjectionID.UTM_DENMARK);
        this.rdProjectionIDs.add(ProjectionID.UTM_FINLAND);
        this.rdProjectionIDs.add(ProjectionID.UTM_NORWAY);
        this.rdProjectionIDs.add(ProjectionID.UTM_GERMANY);
        this.rdProjectionIDs.add(ProjectionID.UTM33_GERMANY);
        this.rdProjectionIDs.add(ProjectionID.GK3_DHDN_MERGED_GRID);
        this.rdProjectionIDs.add(ProjectionID.OSNG);
        this.rdProjectionIDs.add(ProjectionID.NZTM2000);
        this.rdProjectionIDs.add(ProjectionID.NZTM2000_REVERSED);
        this.rdProjectionIDs.add(ProjectionID.RT90_2D5_GON_V);
        this.rdProjectionIDs.add(ProjectionID.SWITZERLAND_LV03);
        this.rdProjectionIDs.add(ProjectionID.SWITZERLAND_LV95);
        this.rdProjectionIDs.add(ProjectionID.LUXEMBOURG1930);
        this.rdProjectionIDs.add(ProjectionID.SLOVENIA96);
        this.rdProjectionIDs.add(ProjectionID.ESTONIA97);
        this.rdProjectionIDs.add(ProjectionID.ISN93);
        this.rdProjectionIDs.add(ProjectionID.SOC_CATALONIA);

        //set all displayable coordinates
        this.allDisplayableProjectionIDs.addAll(this.standardDisplayableProjectionIDs);
        this.allDisplayableProjectionIDs.addAll(this.rdProjectionIDs);

        for (ProjectionID projectionID : this.allDisplayableProjectionIDs)
        {
            // Each projection is built once here and then reused by every format, parse and
            // validity call.
            this.projections.put(projectionID, ProjectionSelector.getProjection(projectionID));
        }

        // Default until updateUserAllowedProjectionIDs loads the user's choice from preferences.
        setUserAllowedProjectionIDs(this.allDisplayableProjectionIDs);

    }

    public void setResources(Resources r)
    {
        this.r = r;
    }

    public static DisplayCoordinates getInstance()
    {
        return mInstance;
    }

    /**
     * Returns the internal list itself rather than a copy, so callers must not modify it.
     */
    public FList<ProjectionID> getAllDisplayableProjectionIDs()
    {
        return this.allDisplayableProjectionIDs;
    }

    public synchronized FList<ProjectionID> getUserAllowedProjectionIDs()
    {
        // return a clone, never the original
        return new FList<ProjectionID>(this._notThreadSafe_userAllowedProjectionIDs);
    }

    /**
     * Call again whenever the preference changes; readers only see the new list on their next call
     * to getUserAllowedProjectionIDs.
     */
    public void updateUserAllowedProjectionIDs(Preferences preferences)
    {
        setUserAllowedProjectionIDs(preferences.getDisplayableProjectionIDs());
    }
    public synchronized void setUserAllowedProjectionIDs(FList<ProjectionID> projectionIDs)
    {
        // make a clone, never the original
        this._notThreadSafe_userAllowedProjectionIDs = new FList<ProjectionID>(projectionIDs);
    }



    //todo the Z coordinate is not displayed

    public static String formatDecimal(DBPoint p)
    {
        //keep negative coordinates as negative!
        return DoubleTools.roundToString(p.x, 5) + " " + DoubleTools.roundToString(p.y, 5);
    }

    /**
     * Same rounding as formatDecimal with a fixed prefix; neither method checks that the point is
     * valid.
     */
    public static String formatDecimalWithShortDescription(DBPoint p)
    {
        return "WGS " + formatDecimal(p);
    }

    /**
     * Two checks in sequence: the point must first pass the general WGS84 test, then it must fall
     * inside the area that the chosen projection accepts.
     */
    public boolean isValid(DBPoint pointWGS, ProjectionID coordinateID)
    {
        if (!WGSPoint.isValid(pointWGS))
        {
            return false;
        }
        ProjectionBase projection = this.projections.get(coordinateID);
        if (projection == null)
        {
            return false;
        }
        return projection.isValidWGS84(pointWGS);
    }

    /**
     * If a true projected position is stored in the requested system, its own coordinates are
     * printed directly, so a point entered in, say, RD shows exactly as typed and not after a WGS
     * round trip. Otherwise the WGS point is validated and converted. The true-point path skips
     * the validity check.
     */
    public String format(DBPoint pointWGS, GPoint truePoint, ProjectionID coordinateID)
    {
        // use the truePoint if it has the same ProjectionID
        if (truePoint != null
                && truePoint.srsID != ProjectionID.WGS84
                && truePoint.srsID == coordinateID)
        {
            ProjectionBase projection = this.projections.get(coordinateID);
            if (projection != null)
            {
                return projection.formatRD(truePoint.point, 0);
            }
        }

        // Returns null both for a point outside the projection's area and for an ID that has no
        // projection.
        if (!isValid(pointWGS, coordinateID))
        {
            return null;
        }

        ProjectionBase projection = this.projections.get(coordinateID);
        if (projection == null)
        {
            return null;
        }

        return projection.formatWGS(pointWGS);
    }

    /**
     * Package-private helper shared by the description methods; returns null for IDs not in the
     * map.
     */
    ProjectionDescription getProjectionDescription(ProjectionID coordinateID)
    {
        ProjectionBase projection = this.projections.get(coordinateID);
        if (projection == null)
        {
            return null;
        }
        return projection.getProjectionDescription();
    }


    /**
     * Used as the row title in coordinateDescriptions and as the key for de-duplicating titles
     * there.
     */
    public String veryShortDescription(ProjectionID coordinateID)
    {
        ProjectionDescription description = getProjectionDescription(coordinateID);
        if (description == null)
        {
            return null;
        }
        return description.veryShortOrShortDescription();
    }
    public String shortDescription(ProjectionID coordinateID)
    {
        ProjectionDescription description = getProjectionDescription(coordinateID);
        if (description == null)
        {
            return null;
        }
        return description.shortDescription;
    }

    /**
     * The three WGS84 variants take localized text from resources instead of a projection
     * description; resources are also required for every other ID.
     */
    public String longDescription(ProjectionID coordinateID)
    {
        if (this.r == null)
        {
            // resources not set
            return null;
        }

        if (coordinateID == ProjectionID.WGS84)
        {
            return this.r.getString(R.string.addCoordinate_wgsD);
        }
        if (coordinateID == ProjectionID.WGS84_DEGREE_MINUTES)
        {
            return this.r.getString(R.string.addCoordinate_wgsDM);
        }
        if (coordinateID == ProjectionID.WGS84_DEGREE_MINUTES_SECONDS)
        {
            return this.r.getString(R.string.addCoordinate_wgsDMS);
        }

        ProjectionDescription projectionDescription = getProjectionDescription(coordinateID);
        if (projectionDescription == null)
        {
            return null;
        }
        return projectionDescription.longDescription;
    }

    /**
     * Same early returns as longDescription; for other IDs the projection description builds its
     * own text from the resources.
     */
    public String veryLongDescription(ProjectionID coordinateID)
    {
        if (this.r == null)
        {
            // resources not set
            return null;
        }

        if (coordinateID == ProjectionID.WGS84)
        {
            return this.r.getString(R.string.addCoordinate_wgsD);
        }
        if (coordinateID == ProjectionID.WGS84_DEGREE_MINUTES)
        {
            return this.r.getString(R.string.addCoordinate_wgsDM);
        }
        if (coordinateID == ProjectionID.WGS84_DEGREE_MINUTES_SECONDS)
        {
            return this.r.getString(R.string.addCoordinate_wgsDMS);
        }

        ProjectionDescription projectionDescription = getProjectionDescription(coordinateID);
        if (projectionDescription == null)
        {
            return null;
        }
        Resources r = this.r;
        if (r == null)
        {
            return null;
        }
        return projectionDescription.veryLongDescription(r);
    }

    /**
     * Tries the preferred projections first, in the order given, then every remaining national
     * projection in list order. Excluded IDs are skipped in both passes, and projections that
     * reject the point add nothing. Example: preferred [OSNG] and not-to-use [RD] gives OSNG's
     * result first, then the others from LAMBERT93 on, with RD left out and OSNG not tried twice.
     */
    public FList<Waypoint> parse(DBPoint projectedPoint, CoordinateOrder coordinateOrder, FList<ProjectionID> preferredRDProjectionIDs, FList<ProjectionID> preferredRDProjectionsNotToUse)
    {
        FList<Waypoint> waypoints = new FList<>();
        for (ProjectionID preferredRDProjectionID : preferredRDProjectionIDs)
        {
            // skip excluded projections
            if (preferredRDProjectionsNotToUse.contains(preferredRDProjectionID))
            {
                continue;
            }

            waypoints.addIfNotNull(parse(projectedPoint, coordinateOrder, preferredRDProjectionID));
        }
        // add all the other projections as well - but make sure they were not already added in the previous step
        for (ProjectionID rdProjection : rdProjectionIDs)
        {
            // skip excluded projections
            if (preferredRDProjectionsNotToUse.contains(rdProjection))
            {
                continue;
            }

            // Prevents a preferred projection from being parsed and added a second time.
            if (!preferredRDProjectionIDs.contains(rdProjection))
            {
                waypoints.addIfNotNull(parse(projectedPoint, coordinateOrder, rdProjection));
            }
        }
        return waypoints;
    }

    /**
     * Returns null when the ID has no projection or the point lies outside its valid range;
     * otherwise it returns a waypoint at the converted WGS position.
     */
    public Waypoint parse(DBPoint projectedPoint, CoordinateOrder coordinateOrder, ProjectionID projectionID)
    {
        ProjectionBase projection = this.projections.get(projectionID);
        if (projection == null)
        {
            return null;
        }

        DBPoint point = null;
        // When the chosen order is NORTHING_EASTING, x and y are swapped. For example, input
        // (463000, 155000) becomes (155000, 463000) before validation.
        if (NT.nonNull(coordinateOrder, projection.getDisplayCoordinateOrder()) == CoordinateOrder.NORTHING_EASTING)
        {
            point = new DBPoint(projectedPoint.y, projectedPoint.x);
        }
        else
        {
            point = projectedPoint;
        }

        // Validity, conversion, title and true position below all use the possibly swapped
        // point.
        if (!projection.isValidRD(point))
        {
            return null;
        }

        DBPoint wgsPoint = projection.wgs84FromRD(point);
        Waypoint waypoint = new Waypoint(wgsPoint);
        // The title uses the projection's short description and its formatRD output; the true
        // position keeps the projected point with its ID so format can later print it without
        // converting.
        waypoint.setTitle(projection.formatWithShortDescriptionRD(point, 0));
        waypoint.setTruePosition(new GPoint(point, projectionID));

        return waypoint;
    }

    /**
     * Builds (title, value) rows for the coordinates panel. It walks all displayable IDs in order
     * and keeps only those that are user-allowed, shown for this map or active grid, described and
     * formattable, and whose title is not yet used. It then appends the grid row, if any, and
     * falls back to decimal WGS when nothing was produced.
     */
    public FList<FPair<String, String>> coordinateDescriptions(DBPoint pointWGS84, GPoint truePoint, MapID mapID, GridID activeGridID)
    {
        FList<FPair<String, String>> coordinateStringsWithTitle = new FList<>();

        // Titles already shown, so that two projections with the same very short description yield
        // one row.
        Set<String> set = new HashSet<>();
        // Taken once so that the whole loop works on one consistent snapshot.
        FList<ProjectionID> displayableIDs = getUserAllowedProjectionIDs();

        // The active grid's projection is shown even where the map would normally hide it.
        ProjectionID activeGridProjectionID = (activeGridID != null) ? activeGridID.getProjectionID() : null;

        for (ProjectionID coordinateID : this.allDisplayableProjectionIDs)
        {
            if (!displayableIDs.contains(coordinateID))
            {
                continue;
            }
            if (!shouldDisplay(coordinateID, mapID, activeGridProjectionID))
            {
                continue;
            }

            String veryShortDescription = veryShortDescription(coordinateID);
            if (veryShortDescription == null)
            {
                // no description; do not display this projection
                continue;
            }
            if (set.contains(veryShortDescription))
            {
                // title already exists; do not display the same title twice
                continue;
            }

            // Null when the point is outside the projection's area, so the row is simply left out.
            String coordinateString = format(pointWGS84, truePoint, coordinateID);
            if (coordinateString == null)
            {
                continue;
            }
            coordinateStringsWithTitle.add(new FPair<>(veryShortDescription, coordinateString));

            // the WGS84 formats may share a title
            if (coordinateID != ProjectionID.WGS84 && coordinateID != ProjectionID.WGS84_DEGREE_MINUTES && coordinateID != ProjectionID.WGS84_DEGREE_MINUTES_SECONDS)
            {
                set.add(veryShortDescription);
            }
        }

        // A grid row is only added for non-standard grids that give a box description at this
        // point.
        FPair<String, String> gridKeyValue = getKeyValueDescription(activeGridID, pointWGS84);
        if (gridKeyValue != null)
        {
            coordinateStringsWithTitle.add(gridKeyValue);
        }

        // The fallback uses formatDecimal, which prints the point without a validity check, and is
        // added only if WGS84 has a very short description.
        if (coordinateStringsWithTitle.size() == 0)
        {
            // nothing to display: fall back to standard WGS84
            String veryShortDescription = this.veryShortDescription(ProjectionID.WGS84);
            String coordinateString = formatDecimal(pointWGS84);
            if(veryShortDescription != null)
            {
                coordinateStringsWithTitle.add(new FPair<>(veryShortDescription, coordinateString));
            }
        }

        return coordinateStringsWithTitle;
    }



    /**
     * Returns (projection title plus optional grid key, box description) for the active grid, or
     * null at the first failed requirement. Standard grids are rejected because their projection
     * already appears as a normal row.
     */
    private FPair<String, String> getKeyValueDescription(GridID gridID, DBPoint pointWGS84)
    {
        if (gridID == null)
        {
            // reject: no grid ID
            return null;
        }
        if (gridID.getType() == GridType.STANDARD)
        {
            // reject: standard grids should be displayed in standard ways
            return null;
        }
        Grid grid = this.getGrid(gridID);
        if (grid == null)
        {
            // reject: grid coordinate systems have to exist
            return null;
        }
        if (!grid.hasBoxDescription())
        {
            return null;
        }

        String projectionName = veryShortDescription(gridID.getProjectionID());
        if (projectionName == null)
        {
            // reject: the associated projection needs to exist
            return null;
        }
        ProjectionBase projection = this.projections.get(gridID.getProjectionID());
        if (projection == null)
        {
            // reject: the associated projection needs to exist
            return null;
        }

        // The grid receives the point both in its projection's coordinates and in WGS84.
        String value = grid.mostAccurateBoxDescription(projection.rdFromWGS84(pointWGS84), pointWGS84);
        if (value == null)
        {
            // reject: the grid must have a value for this location
            return null;
        }

        // The grid key is optional here, so a grid without a key gets a title equal to the
        // projection name alone.
        String fullProjectionName = projectionName;
        String gridKey = grid.getKey();
        if (gridKey != null)
        {
            fullProjectionName += " " + gridKey;
        }

        return new FPair<>(fullProjectionName, value);
    }


    /**
     * Keeps only one grid; asking for a different ID rebuilds it and replaces the cache, and a
     * failed lookup leaves the previous grid cached.
     */
    private Grid getGrid(GridID gridID)
    {
        // reuse the cached grid if it is the requested one
        if (this.grid.getGridID().equals(gridID))
        {
            // Cached
            return this.grid;
        }

        // (re)create the grid
        ProjectionBase projection = this.projections.get(gridID.getProjectionID());
        if (projection == null)
        {
            return null;
        }

        // The projection decides which grid types it supports and returns null for any it does
        // not.
        Grid grid = projection.getGrid(gridID.getType());
        if (grid == null)
        {
            // reject: the requested grid type must be supported for this projection
            return null;
        }

        this.grid = grid;

        return grid;
    }


    /**
     * The map cannot hide the active grid's projection, but an ID without a projection is never
     * shown, even if it is the active grid's.
     */
    public boolean shouldDisplay(ProjectionID projectionID, MapID mapID, ProjectionID activeGridProjectionID)
    {
        ProjectionBase projection = this.projections.get(projectionID);
        if (projection == null)
        {
            return false;
        }

        if (projectionID == activeGridProjectionID)
        {
            return true;
        }

        return projection.shouldDisplayCoordinates(mapID);
    }


    //
    // Preparation for displaying line entries in the coordinates panel
    // --------------------------------------------------------------------------------


    public Boolean isValid(DBPoint pointWGS84, GridID gridID, int index)
    {
        // Size and element lookup must come from the same snapshot, or a concurrent preference
        // change could shift which index is the grid row.
        FList<ProjectionID> userAllowedProjectionIDs = getUserAllowedProjectionIDs();
        if(gridID != null && index == userAllowedProjectionIDs.size())
        {
            // validate grid coordinate
            ProjectionBase projection = this.projections.get(gridID.getProjectionID());
            if (projection == null)
            {
                return null;
            }
            return projection.isValidWGS84(pointWGS84);
        }

        ProjectionID projectionID = userAllowedProjectionIDs.getSafe(index);
        if (projectionID == null)
        {
            return false;
        }

        return isValid(pointWGS84, projectionID);
    }

    /**
     * Uses the same index scheme as isValid. For the grid row, a standard grid is formatted like
     * an ordinary projection, and any other grid gives its box description at the point.
     */
    public String coordinateString(DBPoint pointWGS84, GPoint truePoint, GridID gridID, int index)
    {
        FList<ProjectionID> userDisplayableProjectionIDs = getUserAllowedProjectionIDs();

        if(gridID != null && index == userDisplayableProjectionIDs.size())
        {
            // get grid coordinate
            ProjectionBase projection = this.projections.get(gridID.getProjectionID());
            if (projection == null)
            {
                return null;
            }
            if (gridID.getType() == GridType.STANDARD)
            {
                return format(pointWGS84, truePoint, gridID.getProjectionID());
            }
            Grid grid = getGrid(gridID);
            if (grid == null)
            {
                return null;
            }
            if (!grid.hasBoxDescription())
            {
                return null;
            }
            return grid.mostAccurateBoxDescription(projection.rdFromWGS84(pointWGS84), pointWGS84);
        }

        ProjectionID projectionID = userDisplayableProjectionIDs.getSafe(index);
        if (projectionID == null)
        {
            return null;
        }
        return format(pointWGS84, truePoint, projectionID);
    }
    
    /**
     * Grid row titles combine the projection's short description with the grid key. Unlike
     * getKeyValueDescription, a missing key here gives null instead of a title without a key.
     */
    public String shortDescription(int index, GridID gridID)
    {
        FList<ProjectionID> userDisplayableProjectionIDs = getUserAllowedProjectionIDs();

        if(gridID != null && index == userDisplayableProjectionIDs.size())
        {
            // get grid coordinate short description

            if (gridID.getType() == GridType.STANDARD)
            {
                return shortDescription(gridID.getProjectionID());
            }

            ProjectionBase projection = this.projections.get(gridID.getProjectionID());
            if (projection == null)
            {
                return null;
            }
            Grid grid = getGrid(gridID);
            if (grid == null)
            {
                return null;
            }
            if (!grid.hasBoxDescription())
            {
                return null;
            }
            String projectionName = shortDescription(gridID.getProjectionID());
            if (projectionName == null)
            {
                return null;
            }
            String gridKey = grid.getKey();
            if (gridKey == null)
            {
                return null;
            }
            return projectionName + " " + gridKey;
        }

        ProjectionID projectionID = userDisplayableProjectionIDs.getSafe(index);
        if (projectionID == null)
        {
            return null;
        }
        return shortDescription(projectionID);
    }
    /**
     * Looks only at the user-allowed list, so the grid-row index gets no special handling here.
     */
    public String longDescription(int index, ProjectionID gridID)
    {
        ProjectionID projectionID = getUserAllowedProjectionIDs().getSafe(index);
        if (projectionID == null)
        {
            return null;
        }
        return longDescription(projectionID);
    }


    /**
     * Guesses the system of typed text by trying parsers in a fixed order. Checking DMS before DM
     * and decimal, and UTM and MGRS before decimal, picks the most specific format when a string
     * could match several. National systems are told apart only by a description prefix on the
     * original, unprepared string.
     */
    public ProjectionID projectionID(String string)
    {
        //strip ",", remove spaces to prepare for parsing
        String preparedString = CoordinatesParser.prepareForParsing(string);

        if(CoordinatesParser.parseWGSdms(preparedString).size() > 0)
        {
            return ProjectionID.WGS84_DEGREE_MINUTES_SECONDS;
        }
        if(CoordinatesParser.parseWGSdm(preparedString).size() > 0)
        {
            return ProjectionID.WGS84_DEGREE_MINUTES;
        }
        if(CoordinatesParser.parseUTM(preparedString).size() > 0)
        {
            return ProjectionID.UTM_WORLD;
        }
        if(CoordinatesParser.parseMGRS(preparedString, false).size() > 0)
        {
            return ProjectionID.MGRS_WORLD;
        }
        if(CoordinatesParser.parseWGSdec(preparedString).size() > 0)
        {
            return ProjectionID.WGS84;
        }
        if(CoordinatesParser.parseOSNG(preparedString, false).size() > 0)
        {
            return ProjectionID.OSNG;
        }

        // Called with an empty preferred list; only checks that some national projection can read
        // the numbers at all.
        if(CoordinatesParser.parseRD(preparedString, new FList<>(), this).size() == 0)
        {
            return null;
        }

        /* RD-like formats are recognized by their description prefix in the original string */
        for (ProjectionID projectionID : this.rdProjectionIDs)
        {
            String shortDescription = shortDescription(projectionID);
            if (shortDescription != null && string.startsWith(shortDescription))
            {
                return projectionID;
            }
            String veryShortDescription = veryShortDescription(projectionID);
            if (veryShortDescription != null && string.startsWith(veryShortDescription))
            {
                return projectionID;
            }
        }

        return null;
    }

    /**
     * Counts the rows that the indexed methods serve. A standard grid adds a row only when its
     * projection exists and is not already user-allowed. Any other grid adds one when it exists
     * and has box descriptions, so the grid row, if present, is always the last index.
     */
    public int getDisplayableCoordinateCount(GridID gridID)
    {
        FList<ProjectionID> displayableIDs = getUserAllowedProjectionIDs();
        int count = displayableIDs.size();

        if (gridID == null)
        {
            return count;
        }

        if (gridID.getType() == GridType.STANDARD)
        {
            if(!displayableIDs.contains(gridID.getProjectionID()) && this.projections.get(gridID.getProjectionID()) != null)
            {
                count += 1;
            }
            return count;
        }

        Grid grid = getGrid(gridID);
        if (grid == null)
        {
            return count;
        }
        if (!grid.hasBoxDescription())
        {
            return count;
        }
        return count + 1;
    }


    /*
        Chooses between the normal and the reversed variant of a projection (SWEREF99TM, NZTM2000),
        depending on whether the northing or the easting label comes first in the coordinate.
    */
    private ProjectionID improvedSuggestedProjectionID(String coordinate, ProjectionID projectionID)
    {
        // lastIndexOf finds the last occurrence of each letter. With neither letter present, both
        // are -1 and the ID is returned unchanged. For "N 6580000 E 674000", N is at 0 and E at
        // 10, so a reversed variant is swapped back to the normal one.
        int eastPosition = coordinate.lastIndexOf("E");
        int northPosition = coordinate.lastIndexOf("N");

        if(northPosition < eastPosition)
        {
            // northing before easting
            switch (projectionID)
            {
                case SWEREF99TM_REVERSED:
                    return ProjectionID.SWEREF99TM;
                case NZTM2000_REVERSED:
                    return ProjectionID.NZTM2000;
                default:
                    return projectionID;
            }
        }
        else if (northPosition > eastPosition)
        {
            // easting before northing
            switch (projectionID)
            {
                case SWEREF99TM:
                    return ProjectionID.SWEREF99TM_REVERSED;
                case NZTM2000:
                    return ProjectionID.NZTM2000_REVERSED;
                default:
                    return projectionID;
            }
        }
        else
        {
            return projectionID;
        }
    }

    /**
     * Turns the user's typed destination into a display title. It detects the system, picks the
     * normal or reversed variant from the label order, formats the point in that system, and puts
     * the short name in front only for national systems and decimal WGS84. Returns null when any
     * step fails.
     */
    public String suggestedTitle(String editedDestination, DBPoint pointWGS84, GPoint pointRD)
    {
        ProjectionID suggestedProjectionID = projectionID(editedDestination);
        if (suggestedProjectionID == null)
        {
            return null;
        }

        suggestedProjectionID = improvedSuggestedProjectionID(editedDestination, suggestedProjectionID);
        if (suggestedProjectionID == null)
        {
            return null;
        }

        ProjectionBase projection = this.projections.get(suggestedProjectionID);
        if (projection == null)
        {
            return null;
        }

        String formattedCoordinate = format(pointWGS84, pointRD, suggestedProjectionID);
        if (formattedCoordinate == null)
        {
            return null;
        }

        // DM, DMS, UTM and MGRS titles get no name in front, only the formatted coordinate.
        String description = "";

        if (rdProjectionIDs.contains(suggestedProjectionID) || suggestedProjectionID == ProjectionID.WGS84)
        {
            ProjectionDescription projectionDescription = projection.getProjectionDescription();
            if (projectionDescription != null)
            {
                description = StringTools.nonNull(projectionDescription.veryShortOrShortDescription(), "");
            }
        }
        // else: leave description empty
        if (suggestedProjectionID == ProjectionID.OSNG)
        {
            // OSNG is in the national list, so its prefix was set above and is cleared again here.
            description = "";
        }

        // trim removes the leading space left when the description is empty.
        return (description + " " + formattedCoordinate).trim();
    }


    public ProjectionBase getProjection(ProjectionID ID)
    {
        return DisplayCoordinates.this.projections.get(ID);
    }

    /**
     * Mixes two kinds of input: a DBPoint adds every national projection whose WGS bounds contain
     * it, in list order, and a ProjectionID adds itself if it is national. The result keeps the
     * order of first appearance with no duplicates, and other object types are ignored. Example:
     * [RD, WGS84 as an ID] gives [RD].
     */
    public FList<ProjectionID> preferredRDProjectionIDs(FList<Object> userInputs)
    {
        FList<ProjectionID> projectionIDs = new FList<>();
        HashSet<ProjectionID> preferredProjectionIDs = new HashSet<>();

        for (Object input : userInputs)
        {
            if (input instanceof DBPoint)
            {
                DBPoint gpsPoint = (DBPoint) input;
                // add any projection whose bounds contain the point
                for (ProjectionID coordinateID : this.rdProjectionIDs)
                {
                    if (preferredProjectionIDs.contains(coordinateID))
                    {
                        continue;
                    }

                    // Projections without bounds can never be chosen from a point, only named
                    // directly.
                    WGSBounds bounds = coordinateID.getWGSBounds();
                    if (bounds != null && bounds.contains(gpsPoint))
                    {
                        preferredProjectionIDs.add(coordinateID);
                        projectionIDs.add(coordinateID);
                    }
                }
            }
            else if (input instanceof ProjectionID)
            {
                ProjectionID projectionID = (ProjectionID) input;
                if (preferredProjectionIDs.contains(projectionID))
                {
                    continue;
                }
                if(!this.rdProjectionIDs.contains(projectionID))
                {
                    continue;
                }
                preferredProjectionIDs.add(projectionID);
                projectionIDs.add(projectionID);
            }
        }

        return projectionIDs;
    }
}
