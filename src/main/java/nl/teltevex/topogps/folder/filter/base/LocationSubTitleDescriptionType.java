package nl.teltevex.topogps.folder.filter.base;

/**
 * Where the distance in a list item's subtitle is measured from.
 */
public enum LocationSubTitleDescriptionType {
    FROM_FIXED_POSITION, FROM_CENTER_MAP, FROM_CURRENT_POSITION
}
