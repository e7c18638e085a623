/*
 * Shows one row of purchase diagnostics for a single map's tile sections: section size, the number
 * of accessible sections, transaction identifiers, app and device details, and the last sync time.
 * The row has a button that starts a tile sync. The map is read from an int intent extra that
 * start sets. The activity registers with the TilesFetcher in onStart and is removed in onDestroy.
 * A successful fetch rebuilds the row through updateRows, and a failed fetch leaves it unchanged.
 */
package nl.teltevex.topogps.purchase.store;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.Locale;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.purchase.boughttable.TileAccessTable;
import nl.teltevex.topogps.purchase.inapp.synchronizer.TilePurchaseFetcher;
import nl.teltevex.topogps.purchase.inapp.synchronizer.TilesFetcher;
import nl.teltevex.topogps.table.old.ButtonRowListener;
import nl.teltevex.topogps.table.old.TableRowActivity;
import nl.teltevex.topogps.table.old.TitleSubTitleButtonRow;

public class TileBuyDetailsActivity extends TableRowActivity implements ButtonRowListener, TilesFetcher.TilesFetcherListener {

    public static final String INTENT_KEY_MAPID = "mapID";

    private MapID mapID;
    private BaseMap map;
    private static final int BUTTON_SYNC_ID          = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra defaults to -1 when missing; if createWithInt yields null, the activity closes
        // before any row is built.
        mapID = MapID.createWithInt(getIntent().getIntExtra(INTENT_KEY_MAPID,-1));
        if (mapID == null) {
            finish();
            return;
        }

        map = MapSelector.getMapWithID(mapID);

        updateRows();
    }

    public void updateRows() {

        // Clearing the rows first means each call replaces the single row instead of appending a
        // second one.
        rows.clear();
        String title = map.getTitle(r);

        StringBuilder details = new StringBuilder();
        details.append("Dimensions section: " + getDimensions(mapID) + "\n");

        TileAccessTable accessTable = app.getMapAccess().getTileAccessManager().loadBoughtTable(mapID);
        int numberOfPurchasedTiles = 0;
        if (accessTable != null) {
            // Counts the switched-on tiles in the merged table; the count stays 0 when no bought
            // table exists.
            numberOfPurchasedTiles = accessTable.getMergedAccessTable().numberOfSwitchedOnTiles();
        }
        details.append("Number of accessible sections: " + numberOfPurchasedTiles + "\n");

        details.append("Transaction Identifiers:" + "\n");
        ArrayList<String> transactionIDs = app.getPurchaseManager().getInitialTransactionIdentifiers().getInitialTransactionIdentifiers(mapID);
        if (transactionIDs != null) {
            for (String transactionID : transactionIDs) {
                details.append(transactionID + "\n");
            }
        }

        details.append("\n");
        details.append("Topo GPS version: " + getVersionName() + "\n");
        details.append("Device token: " + app.getPreferences().getDeviceID() + "\n");
        details.append("Android version: " + Build.VERSION.RELEASE + "\n\n");

        long lastSyncTime = app.getPreferences().getLastTileSynchronisationTime(mapID);
        // A stored time of 0 means the map was never synchronized.
        if (lastSyncTime == 0) {
            details.append("Never synchronized.");
        } else {
            // A relative time with minute resolution, such as "5 minutes ago".
            CharSequence timeStr = DateUtils.getRelativeTimeSpanString(lastSyncTime, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, 0);
            details.append("Last synchronized: " + timeStr);
        }
        String subTitle = details.toString();

        TitleSubTitleButtonRow row = new TitleSubTitleButtonRow(title, subTitle, r.getString(R.string.mapBuy_Synchronize), this, BUTTON_SYNC_ID);
        rows.add(row);
        adapter.notifyDataSetChanged();
    }

    private String getDimensions(MapID mapID) {
        // BE_TOPO and CH_TOPO use 3 km sections, and every other map uses 4 km.
        if (mapID == MapID.BE_TOPO) return "3 km x 3 km";
        if (mapID == MapID.CH_TOPO) return "3 km x 3 km";
        return "4 km x 4 km";
    }

    private String getVersionName() {
        PackageManager packageManager = this.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(this.getPackageName(),0);
        } catch (Exception ex) {
            // On failure the details show "Topo GPS version: null".
            return null;
        }

        // Takes the first two characters of the package name as the country, e.g.
        // "nl.teltevex.topo.gps" gives "NL". This requires a name of at least two characters.
        String country = getPackageName().substring(0,2).toUpperCase(Locale.US);
        return  packageInfo.versionName + " " + country + " (" + packageInfo.versionCode + ")";
    }

    public static void start(Activity callingActivity, MapID mapID) {
        Intent intent = new Intent(callingActivity, TileBuyDetailsActivity.class);
        // Passes the raw int, which onCreate turns back into a MapID.
        intent.putExtra(TileBuyDetailsActivity.INTENT_KEY_MAPID, mapID.getRawValue());
        callingActivity.startActivity(intent);
    }

    @Override
    public void onButtonClick(int id) {
        switch (id) {
            // The sync button starts a fetch for this activity's map; other IDs are ignored.
            case BUTTON_SYNC_ID: synchronizePurchases(mapID); break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        TopoGPSApp.getInstance(this).getPurchaseManager().getTilesFetcher().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TopoGPSApp.getInstance(this).getPurchaseManager().getTilesFetcher().removeListener(this);
    }

    private void synchronizePurchases(MapID mapID) {
        // The result comes back asynchronously through didFetchTiles or didFailFetchingTiles.
        TopoGPSApp.getInstance(this).getPurchaseManager().getTilesFetcher().fetchTiles(mapID);
    }

    @Override
    public void didFetchTiles(MapID mapID) {
        // Rebuilds the row so that the section count and the sync time reflect the fetch.
        updateRows();
    }

    @Override
    public void didFailFetchingTiles(MapID mapID, TilePurchaseFetcher.TilePurchaseFetcherError error) {

    }
}
