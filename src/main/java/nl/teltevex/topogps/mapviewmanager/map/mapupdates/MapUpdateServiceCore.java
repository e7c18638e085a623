/*
 * Fetches the current map-updates version from remote settings and, if it is newer than the
 * version stored in preferences, downloads the matching update list and marks the affected cached
 * tiles for update. Each job is a rectangle in RD coordinates with a level range and a date; it is
 * converted to the map's x/y and handed to TileCache. The stored version advances only after all
 * jobs are processed, and then a local broadcast informs listeners. The map and coordinate fields
 * are shared between processResults and updateMap.
 */
package nl.teltevex.topogps.mapviewmanager.map.mapupdates;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import nl.teltevex.topogps.cache.database.TileCache;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Coordinate;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.misc.MapUpdatePreferences;
import nl.teltevex.topogps.misc.TL;
import nl.teltevex.topogps.tools.StreamTools;
import nl.teltevex.topogps.tools.http.URLConnectionTools;
import nl.teltevex.topogps.tools.http.URLRequest;

public class MapUpdateServiceCore {

    public final static String CACHE_DATABASE_DIRECTORY_KEY = "cdbdir";
    public final static String BROADCAST_ACTION_DID_SET_TO_BE_UPDATED_TILES = "nl.teltevex.topogps.mapupdateservicecore.tobeupdated";
    private String cacheDatabaseDirectory;
    private MapUpdatePreferences preferences;

    private final Context context;

    public MapUpdateServiceCore(Context context) {
        // Keeps the application context, which is what the preferences and the broadcast manager
        // are built from.
        this.context = context.getApplicationContext();
    }

    public void processIntent(Intent intent){

        preferences = new MapUpdatePreferences(context);

        cacheDatabaseDirectory = intent.getStringExtra(CACHE_DATABASE_DIRECTORY_KEY);

        int currentMapUpdatesVersion = importCurrentMapUpdateVersion();
        if(currentMapUpdatesVersion < 0) return; // probleem - afbreken.

        int processedMapUpdatesVersion = preferences.getMapUpdatesVersion();

        TL.v(this, "Map updates version: " + currentMapUpdatesVersion + " processed version: " + processedMapUpdatesVersion);
        TL.v(this, "Cache database dir: " + cacheDatabaseDirectory);

        // Equal or lower versions are skipped; the version is saved only on success, so a failed
        // run is retried when the next intent arrives.
        if(currentMapUpdatesVersion > processedMapUpdatesVersion){
            TL.v(this, "SHOULD PROCESS NEW MAP UPDATES VERSION" + currentMapUpdatesVersion);
            boolean success = processUpdateWithVersion(currentMapUpdatesVersion);
            if(success) {
                preferences.setMapUpdatesVersion(currentMapUpdatesVersion);
                broadCastUpdate();
            }
        }
    }

    /**
     * Any failure, including a network error or a missing mapUpdatesVersion key, yields -1, which
     * processIntent treats as a reason to stop.
     */
    public static int importCurrentMapUpdateVersion(){
        try {
            URL url = new URL("https://www.mapapp.example/settings/app_settings-v6.json");
            URLRequest settingsRequest = new URLRequest(url);
            JSONObject jsonObject = settingsRequest.performAndGetJSONObject();
            return jsonObject.getInt("mapUpdatesVersion");
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Any exception during download, parsing or marking returns false, so the new version is not
     * saved.
     */
    private boolean processUpdateWithVersion(int mapUpdatesVersion){
        try {
            ArrayList<MapUpdateJob> results = importMapUpdatesFile(mapUpdatesVersion);
            processResults(results);
            return true;
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Set by processResults and updateMap: map is the map of the current job, and coordinate
     * carries that map's projection.
     */
    private Coordinate coordinate;
    private BaseMap map;

    /**
     * Jobs whose map ID does not resolve are skipped. Each job's RD rectangle is converted to x/y
     * with its map's projection, and that map's tiles from fromLevel to toLevel are marked with
     * the job's date. The cache is closed even if a job throws.
     */
    public void processResults(final ArrayList<MapUpdateJob> results){
        TL.v(this,"Cache database directory: " + cacheDatabaseDirectory );
        TileCache tileCache = new TileCache(cacheDatabaseDirectory);
        coordinate = new Coordinate();
        try {
            for (MapUpdateJob mapUpdateJob : results) {
                // update map for this transaction
                MapID mapID = MapID.createWithInt(mapUpdateJob.mapID);
                if (mapID == null) continue;
                updateMap(mapID);
                tileCache.markToBeUpdatedInXYRect(coordinate.rdRect2xyRect(mapUpdateJob.getRDRect()), mapUpdateJob.fromLevel, mapUpdateJob.toLevel, mapUpdateJob.updateDate, map);
            }
        } finally {
            tileCache.close();
        }
    }

    /**
     * Consecutive jobs on the same map reuse it, so projection parameters are set only when the
     * map changes; coordinate must already exist, which processResults ensures.
     */
    private void updateMap(MapID mapID){
        if(map != null && map.getMapID() == mapID) return;
        map = MapSelector.getMapWithID(mapID);
        coordinate.setProjectionParameters(map.getProjectionParameters());
    }

    /**
     * The stream is closed before the connection is disconnected, each in its own finally block,
     * so both happen even when parsing throws.
     */
    public static ArrayList<MapUpdateJob> importMapUpdatesFile(int mapUpdatesVersion) throws Exception {
        URL url = updateURLForVersion(mapUpdatesVersion);
        URLConnection urlConnection = url.openConnection();
        try { // URLConnection disconnect
            InputStream in = urlConnection.getInputStream();
            ArrayList<MapUpdateJob> results;
            try { // InputStream close
                results = new MapUpdatesParser().parseWithInputStream(in);
            } finally { // InputStream close
                StreamTools.closeSafe(in);
            }
            return results;
        } finally { // URLConnection disconnect
            URLConnectionTools.disconnect(urlConnection);
        }
    }

    /**
     * The file name embeds the version, so version 7 gives mapUpdates_v7.plist under the settings
     * path.
     */
    public static URL updateURLForVersion(int version) throws MalformedURLException {
        String file = "mapUpdates_v" + version + ".plist";
        return new URL("https://www.mapapp.example/settings/" + file);
    }

    /**
     * Uses the same action as the complete update broadcast, but without a map ID extra.
     */
    private void broadCastUpdate() {
        Intent broadCastIntent = new Intent(BROADCAST_ACTION_DID_SET_TO_BE_UPDATED_TILES);
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadCastIntent);
    }
}
