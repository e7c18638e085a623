/*
 * Turns RouteFilterParameters, together with inherited state (parentID, folderLID, query, current
 * position, map bounds), into WHERE clauses, positional arguments, an ORDER clause and a readable
 * description. generateSQLWhereClauses and generateSQLSelectionArguments must be used together.
 * Each clause with a "?" is added under the same condition, in the same order, as its argument.
 * The location clause adds no argument, so it does not shift the others.
 */
package nl.teltevex.topogps.folder.filter.impl;

import android.content.res.Resources;

import java.util.Locale;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.database.newfolder.FolderDatabase;
import nl.teltevex.topogps.folder.filter.base.Filter;
import nl.teltevex.topogps.folder.filter.base.FilterSortType;
import nl.teltevex.topogps.folder.filter.base.LocationFilterProperties;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Which stored routes a route list shows: those of one folder (parentID; null with folder LID 0 is
 * the top), matching the search query in their title, starting or finishing inside the location
 * box, of the route type and inside the length range when set; in the chosen order, folders first.
 */
public class RouteFilter extends Filter {
    public RouteFilterParameters parameters;

    public RouteFilter(RouteFilterParameters parameters) {
        // With null parameters the filter starts from defaults: no route type, no length bounds
        // and UNSORTED.
        this.parameters = parameters != null ? parameters : new RouteFilterParameters();
    }

    @Override
    public FilterSortType getSortType() {
        return parameters.sortType;
    }

    @Override
    public LocationFilterProperties getLocationFilterProperties() {
        return parameters.locationFilterProperties;
    }

    /** E.g. "10 km from here, Walking, \u2265 5 km, lake": the area, then the route type, length range and query when set. */
    @Override
    public String getDescription(Resources resources, SystemOfMeasurementFormatter lengthFormatter) {
        FList<String> parts = new FList<>();
        // The location description always comes first, even when no location is set.
        parts.add(parameters.locationFilterProperties.getDescription(resources, lengthFormatter));
        if (parameters.routeType != null) {
            String[] titles = resources.getStringArray(R.array.filter_routeTypes);
            parts.add(parameters.routeType.ordinal() < titles.length ? titles[parameters.routeType.ordinal()] : parameters.routeType.name());
        }
        // A NaN bound means no limit, so only set bounds appear. For example, with only a 5 km
        // minimum the text reads "≥ 5 km".
        if (!Double.isNaN(parameters.minimumLengthInKm)) {
            parts.add("\u2265 " + lengthFormatter.formatLength(parameters.minimumLengthInKm).getDescription());
        }
        if (!Double.isNaN(parameters.maximumLengthInKm)) {
            parts.add("\u2264 " + lengthFormatter.formatLength(parameters.maximumLengthInKm).getDescription());
        }
        if (hasQuery()) {
            parts.add(query);
        }
        return parts.collapse(", ");
    }

    @Override
    public String getSubDescription(Resources resources, SystemOfMeasurementFormatter lengthFormatter) {
        return null;
    }

    @Override
    public String[] generateSQLSelectionArguments() {
        FList<String> arguments = new FList<>();
        // parentID comes first so that it binds to "puniqueid = ?", the first placeholder.
        if (parentID != null) {
            arguments.add(parentID);
        }
        if (hasQuery()) {
            arguments.add("%" + query + "%");
        }
        if (parameters.routeType != null) {
            // The route type is bound by its raw value, not its ordinal, so the type column holds
            // raw values.
            arguments.add(String.valueOf(parameters.routeType.getRawValue()));
        }
        if (!Double.isNaN(parameters.minimumLengthInKm)) {
            arguments.add(String.valueOf(parameters.minimumLengthInKm));
        }
        if (!Double.isNaN(parameters.maximumLengthInKm)) {
            arguments.add(String.valueOf(parameters.maximumLengthInKm));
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
        String startBox = parameters.locationFilterProperties.wgsBoundsWhereClauseWithKeys(currentPositionWGS, mapWGSBounds, "startlat", "startlon");
        String finishBox = parameters.locationFilterProperties.wgsBoundsWhereClauseWithKeys(currentPositionWGS, mapWGSBounds, "finishlat", "finishlon");
        // A route passes if either its start or its finish lies in the box. The clause is added
        // only when both coordinate pairs produce a box.
        if (startBox != null && finishBox != null) {
            clauses.add("((" + startBox + ") OR (" + finishBox + "))");
        }
        if (parameters.routeType != null) {
            clauses.add("type = ?");
        }
        if (!Double.isNaN(parameters.minimumLengthInKm)) {
            // Bounds are bound as strings, and the CAST turns each back into a number so the
            // comparison with length is numeric.
            clauses.add("length >= CAST(? AS REAL)");
        }
        if (!Double.isNaN(parameters.maximumLengthInKm)) {
            clauses.add("length <= CAST(? AS REAL)");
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
            case LENGTH_ASCENDING: order = "length ASC"; break;
            case LENGTH_DESCENDING: order = "length DESC"; break;
            case LOCATION_NEAREST: {
                // Nearest-first order measures from the filter's from position, or from the
                // current position if there is none. With neither, it falls back to lid order.
                DBPoint from = getFromPositionWGS();
                if (from == null) {
                    from = currentPositionWGS;
                }
                if (from != null) {
                    // The order uses a squared distance in degrees. The longitude difference is
                    // scaled by cos² of the latitude because degrees of longitude shrink toward
                    // the poles. At latitude 60°, cos is 0.5, so the longitude term weighs 0.25.
                    double cos = Math.cos(Math.toRadians(from.x));
                    // Locale.US keeps the decimal point as "." in the SQL; a comma-decimal locale
                    // would make the expression invalid.
                    order = String.format(Locale.US, "((startlat - %f) * (startlat - %f) + (startlon - %f) * (startlon - %f) * %f) ASC",
                            from.x, from.x, from.y, from.y, cos * cos);
                } else {
                    order = "lid ASC";
                }
                break;
            }
            default: order = "lid ASC";
        }
        // isfolder DESC puts rows with the higher flag, the folders, ahead of routes, whatever
        // order is chosen.
        return "isfolder DESC, " + order;
    }
}
