/*
 * Installs downloaded app-layer databases at the path AppLayerDatabaseManager gives and reports
 * each installation to registered listeners. install creates the folder, removes an older file and
 * moves the download into place, and only after all three succeed calls the listeners. isInstalled
 * just checks that the file exists.
 */
package nl.teltevex.topogps.mapviewmanager.layers.applayer.downloader;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.manager.AppLayerDatabaseManager;

/** Knows which app layers have their database installed and tells listeners when one is installed. */
public class AppLayerInstaller {

    private final Context context;
    /**
     * Holds no duplicates, because addListener ignores a listener that is already present.
     */
    private final ArrayList<AppLayerInstallerListener> listeners = new ArrayList<>();

    public AppLayerInstaller(Context context) {
        this.context = context;
    }

    public void addListener(AppLayerInstallerListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(AppLayerInstallerListener listener) {
        listeners.remove(listener);
    }

    public boolean isInstalled(AppLayerID appLayerID) {
        return AppLayerDatabaseManager.getDatabaseFile(context, appLayerID).exists();
    }

    /** Moves a downloaded database into place and tells the listeners. */
    public boolean install(AppLayerID appLayerID, File downloadedDatabase) {
        File target = AppLayerDatabaseManager.getDatabaseFile(context, appLayerID);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) return false;
        // An existing database is deleted before the rename, so the move never has to overwrite a
        // file.
        if (target.exists() && !target.delete()) return false;
        if (!downloadedDatabase.renameTo(target)) return false;
        // Listeners are called on a copy, so one may remove itself in its callback; any false
        // return above skips them entirely.
        for (AppLayerInstallerListener l : new ArrayList<>(listeners)) l.appLayerInstallerDidInstall(appLayerID);
        return true;
    }

    public void destroy() {
        listeners.clear();
    }
}
