package nl.teltevex.topogps.cache;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.BaseLayerManager;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;

/**
 * The offline cache of the map shown on the main screen: how much of the visible area is cached,
 * and buttons to download (populate), refresh or remove the tiles of the visible area from the
 * current level down.
 */
public class CacheActivity extends AppCompatActivity implements CacheFilledListener {

    private Cache cache;
    private MapView mapView;
    private TextView infoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseLayerManager baseLayerManager = TopoGPSApp.getInstance(this).getMapViewManager().getBaseLayerManager();
        cache = baseLayerManager.getBaseLayerCache();
        mapView = baseLayerManager.getMapView();
        setTitle(baseLayerManager.getMap().getTitle(getResources()));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        infoText = new TextView(this);
        layout.addView(infoText);
        layout.addView(button(R.string.mapview_cache_download, () -> { cache.setupForBulk(mapView.getXYBounds(), mapView.getLevel()); cache.startPopulating(); }));
        layout.addView(button(R.string.mapview_cache_refresh, () -> { cache.setupForBulk(mapView.getXYBounds(), mapView.getLevel()); cache.startRefreshing(); }));
        layout.addView(button(R.string.mapview_cache_remove, () -> { cache.setupForBulk(mapView.getXYBounds(), mapView.getLevel()); cache.startRemoving(); }));
        setContentView(layout);
        if (cache != null) cache.addCacheFilledListener(this);
        updateInfo();
    }

    private Button button(int titleResourceID, Runnable action) {
        Button button = new Button(this);
        button.setText(titleResourceID);
        button.setEnabled(cache != null);
        button.setOnClickListener(v -> { action.run(); updateInfo(); });
        return button;
    }

    private void updateInfo() {
        if (cache == null) {
            infoText.setText(R.string.mapview_cache_noCache);
        } else if (!cache.hasFilledCacheTable()) {
            infoText.setText(R.string.mapview_cache_reading);
        } else {
            infoText.setText(getString(R.string.mapview_cache_cachedInView, Math.round(100 * cache.percentageCachedInXYrect(mapView.getXYBounds()))));
        }
    }

    @Override
    public void cacheIsFilled() {
        updateInfo();
    }

    @Override
    protected void onDestroy() {
        if (cache != null) cache.removeCacheFilledListener(this);
        super.onDestroy();
    }
}
