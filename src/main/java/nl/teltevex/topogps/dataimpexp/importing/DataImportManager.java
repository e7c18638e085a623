/*
 * A single shared instance connects the app's screens to the import service. procesIntent gathers
 * uris from incoming intents, and importUri starts the service once for each of them. A local
 * broadcast receiver, registered in setContext, routes the service's three broadcast actions to
 * the progress bar, the map and an error dialog. Call setContext first: until then importUri
 * returns without doing anything and no broadcasts are received. The other setters hold screen
 * objects that may be null; each handler checks the ones it needs and drops the broadcast when one
 * is missing.
 */
package nl.teltevex.topogps.dataimpexp.importing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Parcelable;

import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.database.newfolder.RouteCache;
import nl.teltevex.topogps.database.newfolder.WaypointCache;
import nl.teltevex.topogps.dataimpexp.importing.importservice.DataImportServiceCore;
import nl.teltevex.topogps.dataimpexp.importing.importservice.DataImportServiceStarter;
import nl.teltevex.topogps.dialog.OkDialog;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapElementType;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapItem;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.userdata.UserData;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * Hands files and links opened in the app to the import service, and shows what it reports:
 * progress on the main screen's progress bar, imported routes and waypoints on the main map, and
 * import errors in a dialog. Screens come and go; the references they set are cleared with null.
 */
public class DataImportManager {

    /**
     * Created lazily by getInstance; the setters reconfigure this one object instead of creating
     * new ones.
     */
    private static DataImportManager instance;

    private Context context;
    private UserData userData;
    private ProgressBarManager progressBarManager;
    private MapViewManager mapViewManager;
    private FragmentManager fragmentManager;

    /**
     * Each extra's runtime type is checked before it is cast, so a broadcast whose extra is
     * missing or of another type is ignored instead of throwing.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DataImportServiceCore.BROADCAST_ACTION_PROGRESS_UPDATE.equals(action)) {
                Serializable task = intent.getSerializableExtra(DataImportServiceCore.INTENT_KEY_PROGRESS_TASK);
                if (task instanceof ProgressBarTask && progressBarManager != null) {
                    progressBarManager.update((ProgressBarTask) task);
                }
            } else if (DataImportServiceCore.BROADCAST_ACTION_DID_IMPORT_MAP_ITEMS.equals(action)) {
                Serializable items = intent.getSerializableExtra(DataImportServiceCore.INTENT_KEY_IMPORTED_MAP_ITEMS);
                // The list is passed on without checking its elements; didImportMapItems skips any
                // that are not MapItem.
                if (items instanceof List) {
                    didImportMapItems((List<?>) items);
                }
            } else if (DataImportServiceCore.BROADCAST_ACTION_IMPORT_ERRORS.equals(action)) {
                // A missing or empty error list is filtered out in showErrors.
                showErrors(intent.getStringArrayListExtra(DataImportServiceCore.INTENT_KEY_FILE_IMPORT_ERRORS));
            }
        }
    };

    /**
     * Synchronized so that two threads calling at the same time cannot create two instances, each
     * with its own receiver.
     */
    public static synchronized DataImportManager getInstance() {
        if (instance == null) {
            instance = new DataImportManager();
        }
        return instance;
    }

    /** Keeps the application context and starts listening to the import service. */
    public void setContext(Context context) {
        // Only the application context is kept, so this long-lived singleton does not hold on to
        // an activity.
        Context applicationContext = context.getApplicationContext();
        // The receiver is unregistered from the previous context first, so repeated calls leave
        // one registration instead of adding another each time.
        if (this.context != null) {
            LocalBroadcastManager.getInstance(this.context).unregisterReceiver(receiver);
        }
        this.context = applicationContext;
        IntentFilter filter = new IntentFilter();
        filter.addAction(DataImportServiceCore.BROADCAST_ACTION_PROGRESS_UPDATE);
        filter.addAction(DataImportServiceCore.BROADCAST_ACTION_DID_IMPORT_MAP_ITEMS);
        filter.addAction(DataImportServiceCore.BROADCAST_ACTION_IMPORT_ERRORS);
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(receiver, filter);
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }

    public void setProgressBarManager(ProgressBarManager progressBarManager) {
        this.progressBarManager = progressBarManager;
    }

    public void setMapViewManager(MapViewManager mapViewManager) {
        this.mapViewManager = mapViewManager;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Imports what a VIEW intent points to (data uri) or what a SEND / SEND_MULTIPLE intent
     * carries (stream extras). Returns false when the intent holds nothing to import.
     */
    public boolean procesIntent(Intent intent) {
        // For example, a SEND_MULTIPLE intent with two uri streams and one non-uri parcelable
        // imports the two uris and returns true; an intent with any other action returns false.
        FList<Uri> uris = new FList<>();
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            uris.addIfNotNull(intent.getData());
        } else if (Intent.ACTION_SEND.equals(action)) {
            Parcelable stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (stream instanceof Uri) {
                uris.add((Uri) stream);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            ArrayList<Parcelable> streams = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (streams != null) {
                for (Parcelable stream : streams) {
                    if (stream instanceof Uri) uris.add((Uri) stream);
                }
            }
        }
        for (Uri uri : uris) {
            importUri(uri);
        }
        // True only means uris were found; importUri still skips them all while no context is set.
        return !uris.isEmpty();
    }

    /** Starts the import service for the file or link at the uri. */
    public void importUri(Uri uri) {
        if (context == null || uri == null) {
            return;
        }
        DataImportServiceStarter.startService(context, uri);
    }

    /** Shows the imported routes and waypoints on the main map. */
    private void didImportMapItems(List<?> items) {
        // Without a map or user data the broadcast is dropped and nothing is shown.
        if (mapViewManager == null || userData == null) {
            return;
        }
        FList<Waypoint> waypoints = new FList<>();
        // Both caches are opened once for the whole list and are closed by try-with-resources,
        // even when loading fails.
        try (RouteCache routeCache = userData.createRouteCache();
             WaypointCache waypointCache = userData.createWaypointCache()) {
            for (Object item : items) {
                // Only ROUTE and NORMAL_WAYPOINT items are shown; other element types and
                // non-MapItem entries are skipped.
                if (!(item instanceof MapItem)) continue;
                MapItem mapItem = (MapItem) item;
                if (mapItem.getMapElementType() == MapElementType.ROUTE) {
                    // Each route is added to the map at once, while waypoints are collected and
                    // added in one call after the loop.
                    Route route = routeCache.loadItemWithLID(mapItem.getLID());
                    if (route != null) {
                        mapViewManager.getRouteManager().addRoute(route);
                    }
                } else if (mapItem.getMapElementType() == MapElementType.NORMAL_WAYPOINT) {
                    waypoints.addIfNotNull(waypointCache.loadItemWithLID(mapItem.getLID()));
                }
            }
        } catch (Exception ignored) {}
        if (!waypoints.isEmpty()) {
            mapViewManager.getWaypointManager().addWaypoints(waypoints, true);
        }
    }

    private void showErrors(ArrayList<String> errors) {
        // The dialog needs a fragment manager and a context for its strings; without them the
        // errors are dropped unseen.
        if (errors == null || errors.isEmpty() || fragmentManager == null || context == null) {
            return;
        }
        // All errors go into one dialog, one per line.
        OkDialog.newInstance(context.getString(R.string.import_errorsTitle), String.join("\n", errors),
                context.getString(R.string.general_Ok), 0).showIfPossible(fragmentManager, "dataImportErrors");
    }
}
