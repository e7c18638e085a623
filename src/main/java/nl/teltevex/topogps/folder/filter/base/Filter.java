/*
 * Abstract base for a folder-item filter. It holds the search text, map bounds, current position
 * and folder scope, and subclasses turn these into SQL selection arguments, WHERE clauses and an
 * ORDER BY clause. Location handling goes to the LocationFilterProperties each subclass returns,
 * which picks the reference point and builds the distance subtitle. equals and hashCode cover only
 * the six shared fields and also require the same runtime class.
 */
package nl.teltevex.topogps.folder.filter.base;

import android.content.res.Resources;

import java.util.Objects;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.WGSBounds;
import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.NullableMapper;

public abstract class Filter {

    /**
     * These fields are public, mutable and null by default. equals and hashCode use all six, so
     * changing one after the filter is stored as a hash key breaks lookup of that key.
     */
    public String   query               = null;
    public WGSBounds mapWGSBounds       = null;
    public DBPoint currentPositionWGS   = null;
    public Integer  folderLID           = null;
    public String   parentID            = null;
    public FList<Integer> folderTreeLIDs = null;

    public abstract FilterSortType getSortType();
    public abstract String getDescription(Resources resources, SystemOfMeasurementFormatter lengthFormatter);
    public abstract String getSubDescription(Resources resources, SystemOfMeasurementFormatter lengthFormatter);

    public String getLocationSubTitle(Resources resources, NullableMapper<DBPoint,Double> distanceMapper, SystemOfMeasurementFormatter lengthFormatter){

        // The map centre exists only when bounds are set. A null centre makes a FROM_CENTER_MAP
        // subtitle come back null.
        DBPoint centerPoint = mapWGSBounds != null ? mapWGSBounds.getCenter():null;
        LocationFilterProperties props = getLocationFilterProperties();
        return props.subTitleDescription(resources, currentPositionWGS, centerPoint, distanceMapper, lengthFormatter);
    }

    public abstract LocationFilterProperties getLocationFilterProperties();

    public final DBPoint getFromPositionWGS(){
        LocationFilterProperties props = getLocationFilterProperties();
        return props.getFromPositionWGS(currentPositionWGS, mapWGSBounds);
    }

    public boolean hasQuery(){
        return query != null && !query.isEmpty();
    }

    /**
     * True whenever a folder ID is set, whatever folderTreeLIDs or parentID hold.
     */
    public boolean isTraversingFolderTree(){
        return folderLID !=null;
    }

    protected String getSearchSQLSelectionArgument(){
        // A null or empty query yields null rather than a lone "*". For example, "lake" becomes
        // "lake*".
        if (query != null && !query.isEmpty()){
            return query + "*";
        }
        return null;
    }

    public abstract String[] generateSQLSelectionArguments();

    public abstract FList<String>  generateSQLWhereClauses();

    public abstract String generateSQLOrderClause();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof keeps two different subclasses unequal,
        // even when their shared fields match.
        if (o == null || getClass() != o.getClass()) return false;
        Filter filter = (Filter) o;
        return Objects.equals(query, filter.query) &&
                Objects.equals(mapWGSBounds, filter.mapWGSBounds) &&
                Objects.equals(currentPositionWGS, filter.currentPositionWGS) &&
                Objects.equals(folderLID, filter.folderLID) &&
                Objects.equals(parentID, filter.parentID) &&
                Objects.equals(folderTreeLIDs, filter.folderTreeLIDs);
    }

    @Override
    public int hashCode() {
        return Objects.hash(query, mapWGSBounds, currentPositionWGS, folderLID, parentID, folderTreeLIDs);
    }
}
