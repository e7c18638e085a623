/*
 * Builds SQL fragments and a description for layer lists from the inherited search query alone. A
 * set query adds one LIKE clause on the title and its matching argument. Otherwise there are no
 * clauses and no arguments. The filter has no location properties and no order clause.
 */
package nl.teltevex.topogps.folder.filter.impl;

import android.content.res.Resources;

import nl.teltevex.topogps.folder.filter.base.Filter;
import nl.teltevex.topogps.folder.filter.base.FilterSortType;
import nl.teltevex.topogps.folder.filter.base.LocationFilterProperties;
import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * The app-wide filter of the layer lists: a search on the title only, in the stored order.
 */
public class LayersFilter extends Filter {

    @Override
    public FilterSortType getSortType() {
        // ORDER sort type means the stored order is kept, so generateSQLOrderClause adds nothing.
        return FilterSortType.ORDER;
    }

    @Override
    public String getDescription(Resources resources, SystemOfMeasurementFormatter lengthFormatter) {
        // The description is the query itself, or null when no query is set.
        return hasQuery() ? query : null;
    }

    @Override
    public String getSubDescription(Resources resources, SystemOfMeasurementFormatter lengthFormatter) {
        return null;
    }

    @Override
    public LocationFilterProperties getLocationFilterProperties() {
        return null;
    }

    @Override
    public String[] generateSQLSelectionArguments() {
        // The argument count must match the "?" count from generateSQLWhereClauses: one or none.
        // For example, the query "road" becomes "%road%", which matches any title containing it.
        return hasQuery() ? new String[]{"%" + query + "%"} : new String[0];
    }

    @Override
    public FList<String> generateSQLWhereClauses() {
        FList<String> clauses = new FList<>();
        if (hasQuery()) {
            clauses.add("title LIKE ?");
        }
        return clauses;
    }

    @Override
    public String generateSQLOrderClause() {
        return null;
    }
}
