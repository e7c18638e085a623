/*
 * Builds the list of entries shown in one folder. Every add method ends in a new MapFolderItem
 * that records this folder as its parent. Its title comes from a string resource, from the map's
 * own name, or is given directly, and its priority is the one given or else the default. Callers
 * fill the list through the add methods and then read it with getItems.
 */
package nl.teltevex.topogps.purchase.store.mapfoldercontents;

import android.content.res.Resources;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Collects the entries of one folder. Entries added without a priority get the default one.
 */
public class MapFolderItems {

    private final MapFolderID folderID;
    private final Resources r;
    private final int defaultPriority;
    /**
     * Filled in the order of the add calls; nothing here sorts it.
     */
    private final FList<MapFolderItem> items = new FList<>();

    public MapFolderItems(MapFolderID folderID, Resources r, int defaultPriority) {
        this.folderID = folderID;
        this.r = r;
        this.defaultPriority = defaultPriority;
    }

    public FList<MapFolderItem> getItems() {
        // Returns the live list, not a copy, so later adds also show up in a list obtained
        // earlier.
        return items;
    }

    public void addItemWithResourceID(int titleResourceID, MapID mapID) {
        // Uses the default priority, as every overload without a priority argument does.
        addItemWithTitle(r.getString(titleResourceID), mapID, defaultPriority);
    }

    public void addItemWithResourceID(int titleResourceID, MapID mapID, int priority) {
        addItemWithTitle(r.getString(titleResourceID), mapID, priority);
    }

    public void addItemWithResourceID(int titleResourceID, MapFolderID mapFolderID) {
        addItemWithResourceID(titleResourceID, mapFolderID, defaultPriority);
    }

    public void addItemWithResourceID(int titleResourceID, MapFolderID mapFolderID, int priority) {
        items.add(new MapFolderItem(MapFolderItemID.createWithFolderID(mapFolderID), r.getString(titleResourceID), priority, folderID));
    }

    public void addItemWithMapID(MapID mapID) {
        addItemWithMapID(mapID, defaultPriority);
    }

    public void addItemWithMapID(MapID mapID, int priority) {
        // The title comes from the map itself, read through the same resources as the other
        // titles.
        addItemWithTitle(mapID.getName(r), mapID, priority);
    }

    public void addItemWithTitle(String title, MapID mapID) {
        addItemWithTitle(title, mapID, defaultPriority);
    }

    public void addItemWithTitle(String title, MapID mapID, int priority) {
        items.add(new MapFolderItem(MapFolderItemID.createWithMapID(mapID), title, priority, folderID));
    }

    /** A nested folder, titled with its country. */
    public void addItemWithFolderID(MapFolderID mapFolderID) {
        // Country folders are titled with their country name; the UK and RO folders use
        // folder-specific strings instead.
        addItemWithResourceID(titleResourceID(mapFolderID), mapFolderID);
    }

    private static int titleResourceID(MapFolderID mapFolderID) {
        switch (mapFolderID) {
            case AU:  return R.string.countryName_AU;
            case NZ:  return R.string.countryName_NZ;
            case NL:  return R.string.countryName_NL;
            case DK:  return R.string.countryName_DK;
            case JP:  return R.string.countryName_JP;
            case USA: return R.string.countryName_US;
            case SK:  return R.string.countryName_SK;
            case FO:  return R.string.countryName_FO;
            case ES:  return R.string.countryName_ES;
            case UK:  return R.string.mapFolder_UK;
            case FR:  return R.string.countryName_FR;
            case NO:  return R.string.countryName_NO;
            case PL:  return R.string.countryName_PL;
            case RO:  return R.string.mapFolder_RO;
            case DE:  return R.string.countryName_DE;
            // BASE and MORE both fall through to the "more maps" title.
            default:  return R.string.general_moreMaps;
        }
    }
}
