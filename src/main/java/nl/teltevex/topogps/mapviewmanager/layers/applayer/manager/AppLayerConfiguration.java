/*
 * Pairs a loaded app layer's ID with its layout settings; AppLayerManager keeps one of these per
 * loaded layer, in the order they were added.
 */
package nl.teltevex.topogps.mapviewmanager.layers.applayer.manager;

import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;

/**
 * A loaded app layer and its layout.
 */
public class AppLayerConfiguration {
    public final AppLayerID appLayerID;
    public final AppLayerLayoutSettings layoutSettings;

    public AppLayerConfiguration(AppLayerID appLayerID, AppLayerLayoutSettings layoutSettings) {
        this.appLayerID = appLayerID;
        this.layoutSettings = layoutSettings;
    }
}
