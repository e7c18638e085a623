/*
 * Loads each tile-buy map's bought tiles once and caches the resulting TileAccessTable per map.
 * saveBoughtTiles writes a new file and drops the cached table, so the next loadBoughtTable reads
 * the file again. Both methods are synchronized, so two threads never run them at the same time on
 * one manager.
 */
package nl.teltevex.topogps.purchase.boughttable;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;
import nl.teltevex.topogps.tools.StreamTools;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * The bought tiles of the tile-buy maps, as the tile purchase server last reported them, kept in
 * files/boughttables/<raw map ID> as "col,row" lines at the map's pay-per-tile base level.
 */
public class TileAccessManager {

    private final File directory;
    /**
     * Holds tables already loaded, including empty ones, so a map's file is read at most once
     * until it is saved again.
     */
    private final HashMap<MapID, TileAccessTable> tables = new HashMap<>();

    public TileAccessManager(Context context) {
        this.directory = new File(context.getFilesDir(), "boughttables");
    }

    /** The map's access table, or null when the map is not sold in tiles. */
    public synchronized TileAccessTable loadBoughtTable(MapID mapID) {
        // mapID must not be null, since it is used before any check.
        if (!mapID.hasTileBuyPossibility()) return null;
        TileAccessTable table = tables.get(mapID);
        if (table != null) return table;
        BaseMap map = MapSelector.getMapWithID(mapID);
        BoughtTable boughtTable = new BoughtTable(mapID, map.payPerTileBaseLevel);
        File file = file(mapID);
        if (file.exists()) {
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                for (String line : StreamTools.readUTF8String(in).split("\n")) {
                    String[] parts = line.trim().split(",");
                    // A missing file leaves the table empty, and lines without exactly one comma,
                    // such as a blank line, are skipped.
                    if (parts.length != 2) continue;
                    boughtTable.switchOnTile(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
                }
            } catch (IOException | NumberFormatException e) {
                // One unreadable number or read error empties the whole table rather than keeping
                // the lines read so far, and the empty table is still cached.
                boughtTable.resetTable();
            } finally {
                StreamTools.closeSafe(in);
            }
        }
        table = new TileAccessTable(map.getLayerParameters(), boughtTable);
        tables.put(mapID, table);
        return table;
    }

    /** Replaces the bought tiles of the map by the given base-level tiles. */
    public synchronized void saveBoughtTiles(MapID mapID, FList<Tile> tiles) throws IOException {
        StringBuilder text = new StringBuilder();
        for (Tile tile : tiles) {
            text.append(tile.getCol()).append(',').append(tile.getRow()).append('\n');
        }
        if (!directory.exists() && !directory.mkdirs()) throw new IOException("Cannot create " + directory);
        FileOutputStream out = new FileOutputStream(file(mapID));
        try {
            out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            StreamTools.closeSafe(out);
        }
        // Drops the cached table so the next load reads what was just written.
        tables.remove(mapID);
    }

    private File file(MapID mapID) {
        return new File(directory, String.valueOf(mapID.getRawValue()));
    }
}
