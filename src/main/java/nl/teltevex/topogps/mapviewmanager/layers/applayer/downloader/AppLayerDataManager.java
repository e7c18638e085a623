package nl.teltevex.topogps.mapviewmanager.layers.applayer.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerMetaData;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.misc.TL;
import nl.teltevex.topogps.purchase.MapAccess.MapAccess;
import nl.teltevex.topogps.tools.http.URLRequest;
import nl.teltevex.topogps.tools.network.NetworkConnection;

/**
 * Keeps the app-layer data of the device up to date. The layer server's update information holds,
 * per layer unique ID, the metadata of its latest data ({"version": N, ...}); it is stored as the
 * server metadata, and each layer the user has access to whose installed version is older (or
 * that is not installed) is downloaded (UNIQUEID_vN.sqlite) and installed through the
 * AppLayerInstaller, after which its metadata is stored as the installed metadata.
 */
public class AppLayerDataManager {

    private static final String SERVER_URL = "https://applayers.mapapp.example/";

    private final Context context;
    private final MapAccess mapAccess;
    private final Preferences preferences;
    private final AppLayerInstaller appLayerInstaller;
    private final NetworkConnection networkConnection;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AppLayerDataManager(Context context, MapAccess mapAccess, Preferences preferences, NetworkConnection networkConnection) {
        this.context = context;
        this.mapAccess = mapAccess;
        this.preferences = preferences;
        this.appLayerInstaller = new AppLayerInstaller(context);
        this.networkConnection = networkConnection;
    }

    public AppLayerInstaller getAppLayerInstaller() {
        return appLayerInstaller;
    }

    public void fetchUpdateInformationAndDownloadNecessaryUpdates() {
        if (!networkConnection.hasInternetConnection() || executor.isShutdown()) return;
        executor.execute(() -> {
            try {
                JSONObject updateInformation = new URLRequest(new URL(SERVER_URL + "applayers-v1.json")).performAndGetJSONObject();
                for (AppLayerID appLayerID : AppLayerID.values()) {
                    JSONObject server = updateInformation.optJSONObject(appLayerID.getUniqueID());
                    if (server == null) continue;
                    AppLayerMetaData serverMetaData = new AppLayerMetaData(server);
                    handler.post(() -> preferences.setServerAppLayerMetaData(serverMetaData, appLayerID));
                    if (!mapAccess.hasAccess(appLayerID) || !isNewer(server, appLayerID)) continue;
                    int version = server.getInt("version");
                    byte[] data = new URLRequest(new URL(SERVER_URL + appLayerID.getUniqueID() + "_v" + version + ".sqlite")).performAndGetBytes();
                    File download = new File(context.getCacheDir(), appLayerID.getUniqueID() + ".download");
                    try (FileOutputStream out = new FileOutputStream(download)) {
                        out.write(data);
                    }
                    handler.post(() -> {
                        if (appLayerInstaller.install(appLayerID, download)) {
                            preferences.setInstalledAppLayerMetaData(serverMetaData, appLayerID);
                        }
                    });
                }
            } catch (Exception exception) {
                TL.v(this, "app layer update failed: " + exception.getMessage());
            }
        });
    }

    /** Whether the server's data is newer than the installed data (true when none is installed). */
    private boolean isNewer(JSONObject server, AppLayerID appLayerID) throws Exception {
        AppLayerMetaData installed = preferences.getInstalledAppLayerMetaData(appLayerID);
        if (installed == null || !appLayerInstaller.isInstalled(appLayerID)) return true;
        return server.getInt("version") > installed.createJSON().optInt("version", 0);
    }

    public void destroy() {
        executor.shutdownNow();
        appLayerInstaller.destroy();
    }
}
