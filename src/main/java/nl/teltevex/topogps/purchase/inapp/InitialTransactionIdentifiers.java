package nl.teltevex.topogps.purchase.inapp;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import nl.teltevex.topogps.mapviewmanager.map.MapID;

/**
 * The order IDs of the first ("_initial") tile purchases per map, which the tile purchase server
 * is sent with every later tile purchase of that map.
 */
public class InitialTransactionIdentifiers {

    private final SharedPreferences preferences;

    public InitialTransactionIdentifiers(Context context) {
        this.preferences = context.getSharedPreferences("nl.teltevex.topogps.initialtransactions", Context.MODE_PRIVATE);
    }

    /** The map's initial order IDs, or null when there are none. */
    public ArrayList<String> getInitialTransactionIdentifiers(MapID mapID) {
        Set<String> ids = preferences.getStringSet(key(mapID), null);
        return ids == null ? null : new ArrayList<>(ids);
    }

    public void addInitialTransactionIdentifier(MapID mapID, String orderID) {
        Set<String> ids = new HashSet<>(preferences.getStringSet(key(mapID), new HashSet<>()));
        ids.add(orderID);
        preferences.edit().putStringSet(key(mapID), ids).apply();
    }

    private static String key(MapID mapID) {
        return "initial" + mapID.getRawValue();
    }
}
