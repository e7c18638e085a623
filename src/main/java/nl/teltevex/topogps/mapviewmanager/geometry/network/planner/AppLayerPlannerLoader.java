package nl.teltevex.topogps.mapviewmanager.geometry.network.planner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nl.teltevex.topogps.mapviewmanager.geometry.database.NetworkDatabase;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.manager.AppLayerDatabaseManager;
import nl.teltevex.topogps.misc.TL;
import nl.teltevex.topogps.tools.functional.FMap;

/**
 * Loads and keeps the network planners of the app layers, one per layer, for the whole app.
 * Loading reads the layer's database on a background thread; the callback runs on the main
 * thread, with null when the planner could not be loaded (e.g. the layer is not downloaded).
 */
public class AppLayerPlannerLoader {

    public interface Callback {
        /** planner is null when the layer's database could not be opened. */
        void didLoad(AppLayerPlanner planner);
    }

    private static AppLayerPlannerLoader instance;

    private final AppLayerDatabaseManager databaseManager;
    private final FMap<AppLayerID, AppLayerPlanner> planners = new FMap<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private AppLayerPlannerLoader(Context context) {
        this.databaseManager = new AppLayerDatabaseManager(context);
    }

    public static synchronized AppLayerPlannerLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AppLayerPlannerLoader(context);
        }
        return instance;
    }

    /** The loaded planner of the layer, or null while it is not loaded. */
    public synchronized AppLayerPlanner getPlanner(AppLayerID appLayerID) {
        return planners.get(appLayerID);
    }

    /** Loads the layer's planner unless it is loaded already, then calls back with it (or null). */
    public void load(AppLayerID appLayerID, Callback callback) {
        AppLayerPlanner loaded = getPlanner(appLayerID);
        if (loaded != null) {
            handler.post(() -> callback.didLoad(loaded));
            return;
        }
        executor.execute(() -> {
            AppLayerPlanner planner;
            synchronized (this) {
                planner = planners.get(appLayerID);
            }
            if (planner == null) {
                try {
                    planner = new AppLayerPlanner(appLayerID, databaseManager.getNetworkDatabase(appLayerID, "plannerloader"));
                } catch (Exception exception) {
                    TL.v(this, "no planner for " + appLayerID + ": " + exception.getMessage());
                    handler.post(() -> callback.didLoad(null));
                    return;
                }
                synchronized (this) {
                    planners.put(appLayerID, planner);
                }
            }
            AppLayerPlanner result = planner;
            handler.post(() -> callback.didLoad(result));
        });
    }

    public synchronized void unloadPlanner(AppLayerID appLayerID) {
        AppLayerPlanner planner = planners.remove(appLayerID);
        if (planner != null) planner.getDatabase().close();
    }

    public synchronized void unloadAll() {
        for (AppLayerPlanner planner : planners.values()) planner.getDatabase().close();
        planners.clear();
    }
}
