/*
 * Runs on an executor thread. It looks up the map, posts the map ID to fetchtiles.php and turns
 * each [x, y] pair of the answer into a Tile of that map. It then hands the list, or an error
 * kind, to the listener through postResult. Each path through run posts exactly one listener call.
 */
package nl.teltevex.topogps.purchase.inapp.synchronizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;

import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.http.URLConnectionTools;

/**
 * Asks the tile purchase server which tiles of a map this device has bought. POST
 * fetchtiles.php?d=<device>&h=sha1(device + raw map ID) with "mapID=<raw>"; the answer is
 * {"tiles": [[x, y], ...]} at the map's pay-per-tile base level.
 */
public class TilePurchaseFetcher extends TilePurchaseServerOperation {

    public enum TilePurchaseFetcherError {
        NETWORK_ERROR,
        INVALID_RESPONSE
    }

    public interface Listener {
        void didFetchTiles(MapID mapID, FList<Tile> tiles);

        void didFailFetchingTiles(MapID mapID, TilePurchaseFetcherError error);
    }

    private final MapID mapID;
    private final Listener listener;

    public TilePurchaseFetcher(String deviceID, MapID mapID, Listener listener) {
        super(deviceID, true);
        this.mapID = mapID;
        this.listener = listener;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            // Looked up before the request, because every returned pair becomes a tile of this
            // map.
            BaseMap map = MapSelector.getMapWithID(mapID);
            // The second argument is what the h parameter hashes: the device ID followed by the
            // raw map ID.
            connection = (HttpURLConnection) URLConnectionTools.openConnection(getURL("fetchtiles.php", getDeviceID() + mapID.getRawValue()));
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("content-type", "application/x-www-form-urlencoded");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            writeStringToConnection("mapID=" + mapID.getRawValue(), connection);
            JSONObject answer = readJSONObjectFromConnection(connection);
            JSONArray tilesJSON = answer.getJSONArray("tiles");
            // Final so the posted callback can capture it.
            final FList<Tile> tiles = new FList<>(tilesJSON.length());
            for (int i = 0; i < tilesJSON.length(); i++) {
                tiles.add(createTileFromJSON(tilesJSON.getJSONArray(i), map));
            }
            postResult(() -> listener.didFetchTiles(mapID, tiles));
        } catch (IOException e) {
            postResult(() -> listener.didFailFetchingTiles(mapID, TilePurchaseFetcherError.NETWORK_ERROR));
        } catch (JSONException | RuntimeException e) {
            postResult(() -> listener.didFailFetchingTiles(mapID, TilePurchaseFetcherError.INVALID_RESPONSE));
        } finally {
            // Runs on success and on failure; connection is still null when the failure came
            // before it was opened.
            URLConnectionTools.disconnect(connection);
        }
    }
}
