package nl.teltevex.topogps.cache;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.BaseLayerManager;

/**
 * The offline cache of the map shown on the main screen: how much of the visible area is cached,
 * and buttons to download (populate), refresh or remove the tiles of the visible area from the
 * current level down. It acts on the base layer's cache of the moment (a map update replaces it)
 * and shows, through that cache's listener, the progress and end of a bulk operation, and a start
 * refused without a network or a download that failed.
 */
public class CacheActivity extends AppCompatActivity implements CacheFilledListener, CacheListener {

    private BaseLayerManager baseLayerManager;
    private Cache cache;
    private TextView infoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseLayerManager = TopoGPSApp.getInstance(this).getMapViewManager().getBaseLayerManager();
        setTitle(baseLayerManager.getMap().getTitle(getResources()));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        infoText = new TextView(this);
        layout.addView(infoText);
        layout.addView(button(R.string.mapview_cache_download, () -> { setupForBulk(); cache.startPopulating(); refuseWithoutNetwork(cache.isPopulating()); }));
        layout.addView(button(R.string.mapview_cache_refresh, () -> { setupForBulk(); cache.startRefreshing(); refuseWithoutNetwork(cache.isRefreshing()); }));
        layout.addView(button(R.string.mapview_cache_remove, () -> { setupForBulk(); cache.startRemoving(); }));
        setContentView(layout);
        updateInfo();
    }

    private Button button(int titleResourceID, Runnable action) {
        Button button = new Button(this);
        button.setText(titleResourceID);
        button.setEnabled(currentCache() != null);
        button.setOnClickListener(v -> { if (currentCache() != null) action.run(); updateInfo(); });
        return button;
    }

    /** The base layer's cache now; the listeners move from a cache that a reload replaced. */
    private Cache currentCache() {
        Cache current = baseLayerManager.getBaseLayerCache();
        if (current != cache) {
            if (cache != null) { cache.removeCacheFilledListener(this); cache.setListener(null); }
            cache = current;
            if (cache != null) { cache.addCacheFilledListener(this); cache.setListener(this); }
        }
        return cache;
    }

    private void setupForBulk() {
        cache.setupForBulk(baseLayerManager.getMapView().getXYBounds(), baseLayerManager.getMapView().getLevel());
    }

    /** A download that did not start (the cache refuses it without a usable network) is told. */
    private void refuseWithoutNetwork(boolean didStart) {
        if (!didStart && cache.hasFilledCacheTable()) Toast.makeText(this, R.string.general_no_internet, Toast.LENGTH_LONG).show();
    }

    private void updateInfo() {
        if (currentCache() == null) {
            infoText.setText(R.string.mapview_cache_noCache);
        } else if (!cache.hasFilledCacheTable()) {
            infoText.setText(R.string.mapview_cache_reading);
        } else {
            infoText.setText(getString(R.string.mapview_cache_cachedInView, Math.round(100 * cache.percentageCachedInXYrect(baseLayerManager.getMapView().getXYBounds()))));
        }
    }

    @Override
    public void cacheIsFilled() {
        updateInfo();
    }

    @Override
    public void didUpdateCache() {
        updateInfo();
    }

    @Override
    public void didCompleteBulkOperation() {
        updateInfo();
        if (!cache.didLastBulkOperationSucceed()) Toast.makeText(this, R.string.general_NetworkError, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        if (cache != null) { cache.removeCacheFilledListener(this); cache.setListener(null); }
        super.onDestroy();
    }
}
