package nl.teltevex.topogps.mapviewmanager.layers.applayer.manager;

import android.graphics.Color;

import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;

/** Colours of an app layer's markers; node networks (numbered junctions) are green, other layers blue. */
public class AppLayerLayout {

    private final AppLayerID appLayerID;
    private final AppLayerLayoutSettings layoutSettings;

    public AppLayerLayout(AppLayerID appLayerID, AppLayerLayoutSettings layoutSettings) {
        this.appLayerID = appLayerID;
        this.layoutSettings = layoutSettings;
    }

    public int getMarkerIconStrokeColor() {
        return appLayerID.isNodeNetwork() ? Color.rgb(0, 120, 40) : Color.rgb(0, 70, 170);
    }

    public int getMarkerIconFillColor() {
        return Color.WHITE;
    }
}
