/*
 * Builds a JSON report from two bought tables and a subscription purchase on the calling thread,
 * sends it as an HTTP POST on a newly started thread, and hands the outcome back through a handler
 * bound to the main looper. Each submit call leads to one listener call, and that call is always
 * posted, never made from inside submit itself. Nothing is shared between calls, so several
 * submits can run at once on separate threads.
 */
package nl.teltevex.topogps.mapviewmanager.map.mapusage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import nl.teltevex.topogps.purchase.boughttable.BoughtTable;
import nl.teltevex.topogps.tools.http.URLConnectionTools;

/**
 * Reports the tiles used of a subscription map to the map-usage server: the map, its base level,
 * the number of base tiles downloaded since the last report and in total, and the subscription
 * purchase. Runs on a background thread; the listener hears on the main thread whether the server
 * accepted the report (HTTP 2xx).
 */
public class MapUsageSubmitter {

    public static final String REGISTER_URL = "https://www.mapapp.example/mapusage/register";

    public interface Listener {
        void didSubmit(boolean success);
    }

    /**
     * The tables and the purchase are read here on the caller's thread, before the worker starts,
     * so the worker only touches the finished string; productId takes the first SKU when the
     * purchase lists any.
     */
    public void submit(Context context, BoughtTable toBeRegisteredTable, BoughtTable downloadedTable, Purchase subscription, Listener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final String body;
        try {
            body = new JSONObject()
                    .put("mapID", toBeRegisteredTable.getMapID().getRawValue())
                    .put("baseLevel", toBeRegisteredTable.getBaseLevel())
                    .put("newTiles", toBeRegisteredTable.numberOfSwitchedOnTiles())
                    .put("totalTiles", downloadedTable.numberOfSwitchedOnTiles())
                    .put("productId", subscription.getSkus().isEmpty() ? "" : subscription.getSkus().get(0))
                    .put("purchaseToken", subscription.getPurchaseToken())
                    .toString();
        } catch (JSONException e) {
            // A body that cannot be built is still reported through the main handler, so the
            // listener runs on the main thread and only after submit has returned.
            mainHandler.post(() -> listener.didSubmit(false));
            return;
        }
        // The blocking network call gets its own named thread, and the result is posted back so
        // the listener may update views.
        new Thread(() -> {
            boolean success = post(body);
            mainHandler.post(() -> listener.didSubmit(success));
        }, "MapUsageSubmitter").start();
    }

    /**
     * Gives true only for a response code from 200 to 299; an IOException from opening, writing or
     * reading, or a connection that is not HTTP (the ClassCastException), gives false.
     */
    private static boolean post(String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) URLConnectionTools.openConnection(new URL(REGISTER_URL));
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            // Try-with-resources closes the body stream before the response code is asked for,
            // which completes the request.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // getResponseCode blocks until the server's status line has arrived.
            int status = connection.getResponseCode();
            return status >= 200 && status < 300;
        } catch (IOException | ClassCastException e) {
            return false;
        } finally {
            // Runs on success and failure alike; the connection is still null here when opening it
            // failed.
            URLConnectionTools.disconnect(connection);
        }
    }
}
