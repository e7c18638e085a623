package nl.teltevex.topogps.mapviewmanager.layers.applayer.downloader;

import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;

/** Hears when the data of an app layer has been installed (or replaced). */
public interface AppLayerInstallerListener {
    void appLayerInstallerDidInstall(AppLayerID appLayerID);
}
