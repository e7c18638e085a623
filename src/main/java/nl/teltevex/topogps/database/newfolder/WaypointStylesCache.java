/*
 * Stores waypoint styles and style folders as rows of the "styles" table, filling the
 * FolderDatabase hooks that turn a WaypointStyle into ContentValues and a cursor row back into a
 * WaypointStyle. Each row holds the base identity columns plus the description and six icon
 * columns. The parent link is written as the parent folder's unique ID, or null for the root, and
 * read back as an LID through LIDOfUniqueID. A style without icon is written with all icon columns
 * null and comes back with a null icon.
 */
package nl.teltevex.topogps.database.newfolder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import nl.teltevex.topogps.mapviewmanager.mapelement.MapElementType;
import nl.teltevex.topogps.waypoint.style.WaypointIcon;
import nl.teltevex.topogps.waypoint.style.WaypointStyle;

/**
 * The user's own waypoint styles and their folders. A style's folder is stored by unique ID and
 * given to the style as parentLID (0 for the root).
 */
public class WaypointStylesCache extends FolderDatabase<WaypointStyle> {

    private static final String TABLE_NAME = "styles";

    /**
     * The extra column names here must match those in COLUMN_DEFINITIONS and the keys used in
     * contentValuesOfItem and itemFromCursor.
     */
    private static final String[] COLUMNS = withBaseColumns("description", "icontype", "iconsize",
            "iconsymbol", "strokecolor", "fillcolor", "inscription");

    private static final String COLUMN_DEFINITIONS = "description text, icontype text, iconsize double, " +
            "iconsymbol text, strokecolor integer, fillcolor integer, inscription text";

    public WaypointStylesCache(Context context, String databaseName) {
        super(context, databaseName, TABLE_NAME, COLUMN_DEFINITIONS);
    }

    @Override
    protected MapElementType getMapElementType() {
        return MapElementType.WAYPOINT_STYLE;
    }

    @Override
    protected String[] getColumns() {
        return COLUMNS;
    }

    @Override
    protected void setStorageIDs(WaypointStyle item, int LID, String uniqueID) {
        item.LID = LID;
        item.uniqueID = uniqueID;
    }

    @Override
    protected ContentValues contentValuesOfItem(WaypointStyle style) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_UNIQUEID, style.uniqueID);
        // The root parent is stored as null. Any other parent LID is stored as that folder's
        // unique ID, which itemFromCursor turns back into an LID.
        cv.put(COLUMN_PARENTID, style.parentLID == ROOT_FOLDER_LID ? null : uniqueIDOfLID(style.parentLID));
        cv.put(COLUMN_ISFOLDER, style.isFolder ? 1 : 0);
        cv.put(COLUMN_TITLE, style.title);
        cv.put("description", style.description);
        WaypointIcon icon = style.icon;
        // Without an icon, all six icon columns are null. itemFromCursor only rebuilds an icon
        // when icontype is non-null, so an icon with a null type comes back as no icon at all.
        cv.put("icontype", icon != null ? icon.type : null);
        cv.put("iconsize", icon != null ? icon.size : null);
        cv.put("iconsymbol", icon != null ? icon.symbol : null);
        cv.put("strokecolor", icon != null ? icon.strokeColor : null);
        cv.put("fillcolor", icon != null ? icon.fillColor : null);
        cv.put("inscription", icon != null ? icon.inscription : null);
        return cv;
    }

    @Override
    protected WaypointStyle itemFromCursor(Cursor c) {
        String iconType = stringOfColumn(c, "icontype");
        // The icontype column decides whether an icon exists. Size, symbol, colours and
        // inscription are read only when it is present.
        WaypointIcon icon = iconType == null ? null : new WaypointIcon(iconType, doubleOfColumn(c, "iconsize"),
                stringOfColumn(c, "iconsymbol"), intOfColumn(c, "strokecolor"), intOfColumn(c, "fillcolor"),
                stringOfColumn(c, "inscription"));
        WaypointStyle style = new WaypointStyle(stringOfColumn(c, COLUMN_UNIQUEID), stringOfColumn(c, COLUMN_TITLE), icon);
        style.LID = intOfColumn(c, COLUMN_LID);
        style.parentLID = LIDOfUniqueID(stringOfColumn(c, COLUMN_PARENTID));
        style.isFolder = intOfColumn(c, COLUMN_ISFOLDER) == 1;
        style.description = stringOfColumn(c, "description");
        return style;
    }
}
