package nl.teltevex.topogps.mapviewmanager.map.mapusage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashSet;

import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;
import nl.teltevex.topogps.purchase.boughttable.BoughtTable;

/**
 * Counts the tiles downloaded of a map whose use is paid per tile (subscription maps), at the
 * map's pay-per-tile base level: every downloaded tile of that level or finer switches on its base
 * tile, once, in the downloaded table and in the table still to be registered. Kept in a file.
 */
public class MapUsageRegisterer {

    private final MapID mapID;
    private final int baseLevel;
    private final File file;
    private final LinkedHashSet<Long> downloaded = new LinkedHashSet<>();
    private final LinkedHashSet<Long> toBeRegistered = new LinkedHashSet<>();
    private final BoughtTable downloadedTable;
    private final BoughtTable toBeRegisteredDownloadTable;
    private boolean changed = false;

    public MapUsageRegisterer(MapID mapID, File file) {
        BaseMap map = MapSelector.getMapWithID(mapID);
        this.mapID = mapID;
        this.baseLevel = map.payPerTileBaseLevel;
        this.file = file;
        downloadedTable = new BoughtTable(mapID, baseLevel);
        toBeRegisteredDownloadTable = new BoughtTable(mapID, baseLevel);
        load();
    }

    private static long key(int col, int row) {
        return (((long) col) << 32) | (row & 0xffffffffL);
    }

    private static void switchOn(BoughtTable table, long key) {
        table.switchOnTile((int) (key >> 32), (int) key);
    }

    public synchronized void registerDownload(Tile tile) {
        if (tile.getMapID() != mapID || tile.getLevel() > baseLevel) return;
        int shift = baseLevel - tile.getLevel();
        long key = key(tile.getCol() >> shift, tile.getRow() >> shift);
        if (!downloaded.add(key)) return;
        toBeRegistered.add(key);
        switchOn(downloadedTable, key);
        switchOn(toBeRegisteredDownloadTable, key);
        changed = true;
    }

    public synchronized BoughtTable getDownloadedTable() {
        return downloadedTable;
    }

    /** After a successful submission the caller resets this table and saves. */
    public synchronized BoughtTable getToBeRegisteredDownloadTable() {
        return toBeRegisteredDownloadTable;
    }

    public synchronized void saveIfNecessary() {
        if (changed) save();
    }

    public synchronized void save() {
        // A reset of the to-be-registered table (after submission) empties its key list too.
        if (toBeRegisteredDownloadTable.numberOfSwitchedOnTiles() == 0) toBeRegistered.clear();
        //noinspection ResultOfMethodCallIgnored
        file.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            writeKeys(out, downloaded);
            writeKeys(out, toBeRegistered);
            changed = false;
        } catch (IOException e) {
            // kept in memory; saved on a later try
        }
    }

    private static void writeKeys(DataOutputStream out, LinkedHashSet<Long> keys) throws IOException {
        out.writeInt(keys.size());
        for (long key : keys) out.writeLong(key);
    }

    private void load() {
        if (!file.exists()) return;
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            for (int i = in.readInt(); i > 0; i--) {
                long key = in.readLong();
                downloaded.add(key);
                switchOn(downloadedTable, key);
            }
            for (int i = in.readInt(); i > 0; i--) {
                long key = in.readLong();
                toBeRegistered.add(key);
                switchOn(toBeRegisteredDownloadTable, key);
            }
        } catch (IOException e) {
            // an unreadable file counts as empty
        }
    }
}
