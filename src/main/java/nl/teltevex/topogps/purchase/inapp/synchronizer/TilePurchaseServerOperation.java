/*
 * Base for runnable operations that sync per-tile purchases with a remote HTTP service and hand
 * results back through postResult. Subclasses build a URL from a script name, the device ID and a
 * SHA-1 hash of a caller-chosen string. They then open a POST or GET connection, write a UTF-8
 * body if needed, and parse the reply as one JSON object. Helpers turn tiles into [x, y] arrays
 * and back, and turn billing purchases into the JSON the server expects.
 */
package nl.teltevex.topogps.purchase.inapp.synchronizer;

import android.os.Handler;

import com.android.billingclient.api.Purchase;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import nl.teltevex.topogps.crytpo.Crypto;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;
import nl.teltevex.topogps.misc.TL;
import nl.teltevex.topogps.purchase.inapp.products.TileProduct;
import nl.teltevex.topogps.tools.StreamTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TilePurchaseServerOperation implements Runnable{

    private final String                    baseURLString   = "https://www.mapstore.example/data/tilesync/";

    private final String                    deviceID;
    private final Handler                   handler;
    private final boolean                   postResultsOnHandler;

    /**
     * The Handler is created here, so it binds to the Looper of the thread that constructs the
     * operation; posted results run on that thread.
     */
    public TilePurchaseServerOperation(final String deviceID, final boolean postResultsOnHandler){
        this.deviceID = deviceID;
        this.handler = new Handler();
        this.postResultsOnHandler = postResultsOnHandler;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public boolean isPostResultsOnHandler() {
        return postResultsOnHandler;
    }

    /**
     * When postResultsOnHandler is true the result runs later on the constructing thread's Looper.
     * Otherwise it runs at once on whichever thread calls this, usually the one running the
     * operation.
     */
    protected void postResult(final Runnable result){
        if (postResultsOnHandler){
            handler.post(result);
        }else{
            result.run();
        }
    }

    /**
     * With scriptName "sync.php", deviceID "abc" and hashString "s", the result is the base path,
     * then "sync.php?d=abc&h=", then the SHA-1 of "s". Callers pick hashString, so server and
     * client must agree on its contents.
     */
    protected String getURLString(final String scriptName, final String hashString){

        return   this.baseURLString +
                scriptName +
                "?d=" +
                this.deviceID +
                "&h=" +
                this.computeHash(hashString);
    }

    protected URL getURL(final String scriptName, final String hashString) throws MalformedURLException {
        return new URL(this.getURLString(scriptName, hashString));
    }

    protected String computeHash(final String hashString){
        return Crypto.sha1(hashString);
    }

    /**
     * Input and output are both enabled, so a caller writes the form body with
     * writeStringToConnection before reading the reply with readJSONObjectFromConnection. Reading
     * first would send the request without a body.
     */
    protected HttpURLConnection createPostConnectionWithURL(final URL url) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        connection.setUseCaches(false);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("content-type", "application/x-www-form-urlencoded");
        connection.setDoInput(true);
        connection.setDoOutput(true);
        return connection;
    }

    protected HttpURLConnection createGetConnectionWithURL(final URL url) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        connection.setUseCaches(false);
        connection.setRequestMethod("GET");
        connection.setDoOutput(true);
        return connection;
    }

    /**
     * The output stream is closed in finally even when the write fails, and the IOException still
     * reaches the caller.
     */
    protected void writeStringToConnection(final String string, final URLConnection connection) throws IOException {
        OutputStream os         = null;
        try{
            os = connection.getOutputStream();
            os.write(string.getBytes(Charset.forName("UTF-8")));

        }finally{
            StreamTools.closeSafe(os);
        }
    }

    /**
     * Reads the whole reply as UTF-8 before parsing. A body that is not a JSON object raises
     * JSONException, and the stream is closed either way.
     */
    protected JSONObject readJSONObjectFromConnection(final URLConnection connection) throws IOException, JSONException {
        InputStream is = null;
        try{
            is = connection.getInputStream();
            String result = StreamTools.readUTF8String(is);
            TL.v(this, "Return string: " + result);
            System.out.print("Return string: "+ result);
            JSONObject jsonObject = new JSONObject(result);
            return jsonObject;
        }finally{
            StreamTools.closeSafe(is);
        }
    }

    /**
     * Only x and y are sent. The level is implied by the map's pay-per-tile base level, which
     * createTileFromJSON uses when reading the pair back.
     */
    protected JSONArray createJSONFromTile(final Tile tile){
        final JSONArray tileJSON = new JSONArray();
        tileJSON.put(tile.getX());
        tileJSON.put(tile.getY());
        return tileJSON;
    }

    protected Tile createTileFromJSON(final JSONArray tileJSON, final BaseMap baseMap) throws JSONException {

        // Needs at least two integer entries; extra entries are ignored.
        int x = tileJSON.getInt(0);
        int y = tileJSON.getInt(1);

        // x and y are converted to column and row at the scale of the base level, so the rebuilt
        // Tile always sits at payPerTileBaseLevel.
        int scale = baseMap.mapScale(baseMap.payPerTileBaseLevel);
        int tileCol = baseMap.tileCol(scale, x, y);
        int tileRow = baseMap.tileRow(scale, x, y);

        return new Tile(tileCol, tileRow, baseMap.payPerTileBaseLevel, null, baseMap);
    }

    protected JSONObject createJSONFromPurchase(final Purchase purchase) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        ArrayList<String> skus = purchase.getSkus();
        // Any count other than one, including an empty list, aborts with an unchecked exception
        // rather than a JSONException.
        if (skus.size() != 1){
            throw new RuntimeException("Purchase with multiple skus not supported.");
        }
        String sku = skus.get(0);

        jsonObject.put("autoRenewing"        , purchase.isAutoRenewing());
        jsonObject.put("productId"           , sku);
        jsonObject.put("packageName"         , purchase.getPackageName());
        jsonObject.put("purchaseTime"        , purchase.getPurchaseTime());
        jsonObject.put("purchaseState"       , purchase.getPurchaseState());
        jsonObject.put("developerPayload"    , purchase.getDeveloperPayload());
        jsonObject.put("purchaseToken"       , purchase.getPurchaseToken());
        jsonObject.put("orderId"             , purchase.getOrderId());
        jsonObject.put("signature"           , purchase.getSignature());

        return jsonObject;
    }

    protected JSONObject createJSONFromTilePurchase(final TileProduct purchasedTiles, final Purchase purchase, final List<String> initialTransactionIDs) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("mapID", purchasedTiles.getMapID().getRawValue());
        jsonObject.put("numberOfTiles", purchasedTiles.getNumberOfBaseLevelTiles());
        jsonObject.put("purchasedItem", this.createJSONFromPurchase(purchase));
        jsonObject.put("productType", purchasedTiles.getType().getRawValue());

        final JSONArray initialTransactionIDsJSONArray = new JSONArray();

        // With a null list the key is left out entirely, while an empty list sends an empty array.
        if (initialTransactionIDs != null){
            for(String initialTransactionID : initialTransactionIDs){
                initialTransactionIDsJSONArray.put(initialTransactionID);
            }
            jsonObject.put("initialTransactionIDs", initialTransactionIDsJSONArray);
        }
        return jsonObject;
    }

}
