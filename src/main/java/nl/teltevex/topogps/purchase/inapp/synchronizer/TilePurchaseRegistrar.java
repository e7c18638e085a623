/*
 * Builds a form body from the purchase, its initial transaction IDs and the chosen tiles, and
 * posts it to registertiles.php keyed on the purchase token. The answer is parsed into tiles of
 * the product's map. It runs on an executor thread and posts one of the two Listener calls per
 * run. The answer lists every tile bought for the map, so the receiver can replace what it stores
 * rather than add to it.
 */
package nl.teltevex.topogps.purchase.inapp.synchronizer;

import com.android.billingclient.api.Purchase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.List;

import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;
import nl.teltevex.topogps.purchase.inapp.products.TileProduct;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.http.URLConnectionTools;

/**
 * Registers a bought tile product, with the tiles chosen for it, at the tile purchase server,
 * which checks the purchase with the store. POST registertiles.php?d=<device>&h=sha1(device +
 * purchase token) with "purchase=<tile purchase JSON>&tiles=<[[x, y], ...]>"; the answer is
 * {"tiles": [[x, y], ...]}, all tiles of the map this device has bought.
 */
public class TilePurchaseRegistrar extends TilePurchaseServerOperation {

    public interface Listener {
        void didRegisterTilePurchase(TileProduct product, Purchase purchase, FList<Tile> allBoughtTiles);

        void didFailRegisteringTilePurchase(TileProduct product, Purchase purchase);
    }

    private final TileProduct product;
    private final Purchase purchase;
    /**
     * May be empty, which is sent as [].
     */
    private final FList<Tile> chosenTiles;
    /**
     * Sent to the server inside the purchase JSON.
     */
    private final List<String> initialTransactionIDs;
    private final Listener listener;

    public TilePurchaseRegistrar(String deviceID, TileProduct product, Purchase purchase, FList<Tile> chosenTiles, List<String> initialTransactionIDs, Listener listener) {
        super(deviceID, true);
        this.product = product;
        this.purchase = purchase;
        this.chosenTiles = chosenTiles;
        this.initialTransactionIDs = initialTransactionIDs;
        this.listener = listener;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            BaseMap map = MapSelector.getMapWithID(product.getMapID());
            JSONArray tilesJSON = new JSONArray();
            for (Tile tile : chosenTiles) tilesJSON.put(createJSONFromTile(tile));
            // Both JSON texts are URL-encoded because characters such as & and = would break the
            // form fields. The body is built before the connection opens, so an encoding or JSON
            // failure sends nothing.
            String body = "purchase=" + URLEncoder.encode(createJSONFromTilePurchase(product, purchase, initialTransactionIDs).toString(), "UTF-8")
                    + "&tiles=" + URLEncoder.encode(tilesJSON.toString(), "UTF-8");
            // The h parameter hashes the device ID followed by the purchase token.
            connection = (HttpURLConnection) URLConnectionTools.openConnection(getURL("registertiles.php", getDeviceID() + purchase.getPurchaseToken()));
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("content-type", "application/x-www-form-urlencoded");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            writeStringToConnection(body, connection);
            JSONObject answer = readJSONObjectFromConnection(connection);
            JSONArray boughtJSON = answer.getJSONArray("tiles");
            final FList<Tile> bought = new FList<>(boughtJSON.length());
            for (int i = 0; i < boughtJSON.length(); i++) {
                bought.add(createTileFromJSON(boughtJSON.getJSONArray(i), map));
            }
            postResult(() -> listener.didRegisterTilePurchase(product, purchase, bought));
        } catch (IOException | JSONException | RuntimeException e) {
            postResult(() -> listener.didFailRegisteringTilePurchase(product, purchase));
        } finally {
            // connection is still null when the failure came before it was opened.
            URLConnectionTools.disconnect(connection);
        }
    }
}
