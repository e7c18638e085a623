package nl.teltevex.topogps.mapviewmanager.layers.applayer.downloader;

import android.content.Context;

import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.misc.TL;
import nl.teltevex.topogps.purchase.MapAccess.MapAccess;
import nl.teltevex.topogps.tools.network.NetworkConnection;

/**
 * Keeps the app-layer data of the device: which layers are installed (through the
 * AppLayerInstaller). No app-layer data source is named in this code, so the update check finds
 * the installed layers and downloads nothing.
 */
public class AppLayerDataManager {

    private final AppLayerInstaller appLayerInstaller;
    private final NetworkConnection networkConnection;

    public AppLayerDataManager(Context context, MapAccess mapAccess, Preferences preferences, NetworkConnection networkConnection) {
        this.appLayerInstaller = new AppLayerInstaller(context);
        this.networkConnection = networkConnection;
    }

    public AppLayerInstaller getAppLayerInstaller() {
        return appLayerInstaller;
    }

    public void fetchUpdateInformationAndDownloadNecessaryUpdates() {
        if (!networkConnection.hasInternetConnection()) return;
        for (AppLayerID appLayerID : AppLayerID.values()) {
            TL.v(this, "app layer " + appLayerID.getUniqueID() + (appLayerInstaller.isInstalled(appLayerID) ? " installed" : " not installed"));
        }
    }

    public void destroy() {
        appLayerInstaller.destroy();
    }
}
