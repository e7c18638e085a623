package nl.teltevex.topogps.mapviewmanager.layers.applayer.manager;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;

import nl.teltevex.topogps.mapviewmanager.geometry.database.NetworkDatabase;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.misc.TL;

/**
 * Finds and opens the network databases of the app layers. Each layer's database is the file
 * getDatabaseFile(context, id): files/applayers/&lt;unique ID&gt;.sqlite, where the layer's data
 * download puts it.
 */
public class AppLayerDatabaseManager {

    private final Context context;

    public AppLayerDatabaseManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static File getDatabaseFile(Context context, AppLayerID appLayerID) {
        return new File(new File(context.getFilesDir(), "applayers"), appLayerID.getUniqueID() + ".sqlite");
    }

    /**
     * Opens the layer's database read-only; the caller closes it. The tag names the user in the
     * log. Throws FileNotFoundException when the layer has not been downloaded.
     */
    public NetworkDatabase getNetworkDatabase(AppLayerID appLayerID, String tag) throws FileNotFoundException {
        File file = getDatabaseFile(context, appLayerID);
        if (!file.exists()) throw new FileNotFoundException(file.getPath());
        TL.v(this, "open network database " + appLayerID.getUniqueID() + " for " + tag);
        return new NetworkDatabase(file);
    }
}
