package nl.teltevex.topogps.main.screen.addons;

import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapviewmanager.BaseLayerManager;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.map.MapID;

/**
 * Suggests a better map for the part of the world in the middle of the screen: the text names the
 * map the map suggestor picks there, with a link that switches to it (keeping centre and scale).
 * There is no text while the shown map is the suggested one, or without a suggestion.
 */
public class MapChangeSuggestor {

    private final Resources resources;
    private MapViewManager mapViewManager;
    private FragmentActivity parentActivity = null;

    public MapChangeSuggestor(Resources resources, MapViewManager mapViewManager) {
        this.resources = resources;
        this.mapViewManager = mapViewManager;
    }

    public void setParentActivity(FragmentActivity parentActivity) {
        this.parentActivity = parentActivity;
    }

    /** The suggested map, or null when the shown map fits. */
    public MapID getSuggestedMapID() {
        if (mapViewManager == null) {
            return null;
        }
        BaseLayerManager baseLayerManager = mapViewManager.getBaseLayerManager();
        MapID current = baseLayerManager.getBaseLayerMapID();
        MapID suggested = baseLayerManager.getMapSuggestor().suggestedMapID(baseLayerManager.getMapView().getWGSCenter());
        return suggested == null || suggested == current ? null : suggested;
    }

    /** Null when there is nothing to suggest. */
    public SpannableString getText() {
        MapID suggested = getSuggestedMapID();
        if (suggested == null) {
            return null;
        }
        String name = suggested.getName(resources);
        String text = String.format(resources.getString(R.string.mainScreen_switchToMap), name);
        SpannableString spannable = new SpannableString(text);
        int start = text.indexOf(name);
        if (start >= 0) {
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (parentActivity != null && mapViewManager != null) {
                        mapViewManager.getBaseLayerManager().setBaseLayer(suggested, true);
                    }
                }
            }, start, start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    public void destroy() {
        parentActivity = null;
        mapViewManager = null;
    }
}
