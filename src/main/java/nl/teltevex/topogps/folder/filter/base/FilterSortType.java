/*
 * Enumerates the sort orders a filter can request. Each has a fixed integer raw value, a localized
 * label and an ascending flag, and createWithRawValue turns a stored integer back into its
 * constant.
 */
package nl.teltevex.topogps.folder.filter.base;

import android.content.res.Resources;

import nl.teltevex.topo.gps.R;

public enum FilterSortType {
    /**
     * createWithRawValue matches on raw values 0 to 9, so each must stay unique. Changing one
     * makes an integer saved earlier map to a different order or to null.
     */
    UNSORTED(0), ORDER(1),
    CREATION_DATE_ASCENDING      (2),
    CREATION_DATE_DESCENDING     (3),
    MODIFICATION_DATE_ASCENDING  (4),
    MODIFICATION_DATE_DESCENDING (5),
    LENGTH_ASCENDING             (6),
    LENGTH_DESCENDING            (7),
    LOCATION_NEAREST             (8),
    ALPHABETICALLY               (9),;

    private final int rawValue;

    FilterSortType(int rawValue){
        this.rawValue = rawValue;
    }

    public int getRawValue(){
        return this.rawValue;
    }

    public String getDescription(Resources resources){
        // Every constant has a case here, so the trailing empty string is reached only if a
        // constant is added without one.
        switch (this){
            case UNSORTED:                      return resources.getString(R.string.sortOrder_unsorted);
            case ORDER:                         return resources.getString(R.string.sortOrder_lastAdded);
            case CREATION_DATE_ASCENDING:       return resources.getString(R.string.sortOrder_oldest);
            case CREATION_DATE_DESCENDING:      return resources.getString(R.string.sortOrder_newest);
            case MODIFICATION_DATE_ASCENDING:   return resources.getString(R.string.sortOrder_updatedLong);
            case MODIFICATION_DATE_DESCENDING:  return resources.getString(R.string.sortOrder_updatedRecent);
            case LENGTH_ASCENDING:              return resources.getString(R.string.sortOrder_shortest);
            case LENGTH_DESCENDING:             return resources.getString(R.string.sortOrder_longest);
            case LOCATION_NEAREST:              return resources.getString(R.string.sortOrder_closest);
            case ALPHABETICALLY:                return resources.getString(R.string.sortOrder_alphabetically);
        }
        return "";
    }

    public boolean isAscending(){
        // ORDER, LOCATION_NEAREST and ALPHABETICALLY count as ascending, along with the three
        // *_ASCENDING constants. UNSORTED and the *_DESCENDING constants return false.
        switch (this){
            case ORDER:
            case CREATION_DATE_ASCENDING:
            case MODIFICATION_DATE_ASCENDING:
            case LENGTH_ASCENDING:
            case LOCATION_NEAREST:
            case ALPHABETICALLY:
                    return true;
            default:return false;
        }
    }

    /**
     * Scans values() in order and returns null for an unknown raw value such as 10 or -1.
     */
    public static FilterSortType createWithRawValue(int _rawValue){
        FilterSortType result = null;
        for (FilterSortType t : FilterSortType.values()){
            if (t.getRawValue() == _rawValue){
                result = t;
                break;
            }
        }
        return result;
    }

    /**
     * Same lookup, but returns defaultValue instead of null. For example, createWithRawValue(42,
     * UNSORTED) gives UNSORTED.
     */
    public static FilterSortType createWithRawValue(int _rawValue, FilterSortType defaultValue){
        FilterSortType result = createWithRawValue(_rawValue);
        return result !=null ? result : defaultValue;
    }
}
