/*
 * Turns WaypointFilterParameters, together with inherited state (parentID, folderLID, query,
 * current position, map bounds), into WHERE clauses, positional arguments, an ORDER clause and a
 * description. generateSQLWhereClauses and generateSQLSelectionArguments test the same conditions
 * in the same order, so each "?" meets its argument. The folder comes first, then the query, then
 * the style. The location box adds a clause but no argument. The ORDER clause puts folders before
 * waypoints and can sort by distance from a point.
 */
package nl.teltevex.topogps.folder.filter.impl;

import android.content.res.Resources;

import java.util.Locale;

import nl.teltevex.topogps.database.newfolder.FolderDatabase;
import nl.teltevex.topogps.folder.filter.base.Filter;
import nl.teltevex.topogps.folder.filter.base.FilterSortType;
import nl.teltevex.topogps.folder.filter.base.LocationFilterProperties;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Which stored waypoints a waypoint list shows: those of one folder (parentID; null with folder
 * LID 0 is the top), matching the search query in their title, inside the location box, and of
 * one style when the style filter is on; in the chosen order, folders first.
 */
public class WaypointFilter extends Filter {
    public WaypointFilterParameters parameters;

    public WaypointFilter(WaypointFilterParameters parameters) {
        // With null parameters the filter starts from defaults: UNSORTED, with the style filter
        // off.
        this.parameters = parameters != null ? parameters : new WaypointFilterParameters();
    }

    @Override
    public FilterSortType getSortType() {
        return parameters.sortType;
    }

    @Override
    public LocationFilterProperties getLocationFilterProperties() {
        return parameters.locationFilterProperties;
    }

    /** E.g. "10 km from here" or "Everywhere, lake": the area, then the query when set. */
    @Override
    public String getDescription(Resources resources, SystemOfMeasurementFormatter lengthFormatter) {
        String description = parameters.locationFilterProperties.getDescription(resources, lengthFormatter);
        // The query is appended after a comma only when it is set.
        return hasQuery() ? description + ", " + query : description;
    }

    @Override
    public String getSubDescription(Resources resources, SystemOfMeasurementFormatter lengthFormatter) {
        return null;
    }

    @Override
    public String[] generateSQLSelectionArguments() {
        FList<String> arguments = new FList<>();
        if (parentID != null) {
            // The parent ID binds to "puniqueid = ?", which is the first placeholder whenever a
            // parentID is present.
            arguments.add(parentID);
        }
        if (hasQuery()) {
            arguments.add("%" + query + "%");
        }
        // The style argument needs both the switch on and an ID set; the clause below tests the
        // same condition so the counts stay equal.
        if (parameters.filterStyle && parameters.styleID != null) {
            arguments.add(parameters.styleID);
        }
        return arguments.toArray(new String[0]);
    }

    /** In the same order as generateSQLSelectionArguments. */
    @Override
    public FList<String> generateSQLWhereClauses() {
        FList<String> clauses = new FList<>();
        if (parentID != null) {
            clauses.add("puniqueid = ?");
        } else if (folderLID != null && folderLID == FolderDatabase.ROOT_FOLDER_LID) {
            clauses.add("puniqueid is null");
        }
        if (hasQuery()) {
            clauses.add("title LIKE ?");
        }
        String box = parameters.locationFilterProperties.wgsBoundsWhereClauseWithKeys(currentPositionWGS, mapWGSBounds, "lat", "lon");
        // A null box means the location adds no restriction.
        if (box != null) {
            clauses.add(box);
        }
        if (parameters.filterStyle && parameters.styleID != null) {
            clauses.add("styleid = ?");
        }
        return clauses;
    }

    @Override
    public String generateSQLOrderClause() {
        String order;
        switch (parameters.sortType) {
            case ALPHABETICALLY: order = "title COLLATE NOCASE ASC"; break;
            case CREATION_DATE_ASCENDING: order = "cdate ASC"; break;
            case CREATION_DATE_DESCENDING: order = "cdate DESC"; break;
            case MODIFICATION_DATE_ASCENDING: order = "udate ASC"; break;
            case MODIFICATION_DATE_DESCENDING: order = "udate DESC"; break;
            case LOCATION_NEAREST: {
                DBPoint from = getFromPositionWGS();
                // The filter's from position is used first, then the current position. With
                // neither, the order falls back to lid.
                if (from == null) {
                    from = currentPositionWGS;
                }
                if (from != null) {
                    // The longitude difference is scaled by cos² of the latitude. At 60°, cos² =
                    // 0.25, so one degree of longitude counts a quarter as much as one degree of
                    // latitude in the squared distance.
                    double cos = Math.cos(Math.toRadians(from.x));
                    // Locale.US formats the numbers with a "." decimal point, as SQL requires.
                    order = String.format(Locale.US, "((lat - %f) * (lat - %f) + (lon - %f) * (lon - %f) * %f) ASC",
                            from.x, from.x, from.y, from.y, cos * cos);
                } else {
                    order = "lid ASC";
                }
                break;
            }
            default: order = "lid ASC";
        }
        // isfolder DESC puts folders ahead of waypoints, whatever order is chosen.
        return "isfolder DESC, " + order;
    }
}
