package nl.teltevex.topogps.cache;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import java.util.Date;

import nl.teltevex.topogps.cache.database.TileCache;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;
import nl.teltevex.topogps.mapviewmanager.map.MapID;

/**
 * Looks up, on a background thread, the earliest and latest download date of the cached tiles in
 * a rectangle (level-0 tile units) and hands them to the listener on the main thread.
 */
public class MinMaxDateFetcher implements Runnable {

    public interface Listener {
        void didFetchDates(Pair<Date, Date> minMaxDates);
    }

    private final String databaseDirectory;
    private final MapID mapID;
    private final DBRect xyTileRect;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Listener listener;

    public MinMaxDateFetcher(String databaseDirectory, MapID mapID, DBRect xyTileRect) {
        this.databaseDirectory = databaseDirectory;
        this.mapID = mapID;
        this.xyTileRect = xyTileRect;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        final Pair<Date, Date> dates;
        TileCache tileCache = new TileCache(databaseDirectory);
        try {
            dates = tileCache.minMaxDate(mapID, xyTileRect);
        } finally {
            tileCache.close();
        }
        final Listener l = listener;
        if (l != null) mainHandler.post(() -> l.didFetchDates(dates));
    }
}
