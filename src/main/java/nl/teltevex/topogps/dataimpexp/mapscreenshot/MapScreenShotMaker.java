package nl.teltevex.topogps.dataimpexp.mapscreenshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.BaseLayerManagerParameters;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.purchase.MapAccess.BaseMapAccess;

/**
 * Draws a map off screen at a fixed pixel size and writes the picture to a file. The map is set
 * up through getMapViewManager (center, scale) before captureFile.
 */
public class MapScreenShotMaker {

    private final int width;
    private final int height;
    private final MapViewManager mapViewManager;

    public MapScreenShotMaker(Context context, MapID mapID, BaseMapAccess mapAccess, int width, int height) {
        this.width = width;
        this.height = height;
        BaseLayerManagerParameters parameters = new BaseLayerManagerParameters(mapID);
        parameters.pixelDensity = new DisplayProperties(context.getResources()).getPixelDensity();
        parameters.manageCache = false;
        parameters.allowDownloading = true;
        parameters.addPurchaseLayer = false;
        parameters.estimatedContainerWidthInPixels = width;
        parameters.estimatedContainerHeightInPixels = height;
        mapViewManager = TopoGPSApp.getInstance(context).createMapViewManager(context, parameters, mapAccess);
        View container = mapViewManager.getMapViewContainer();
        container.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, width, height);
    }

    public MapViewManager getMapViewManager() {
        return mapViewManager;
    }

    /**
     * Draws the map as it stands and writes it in the format and quality given. Returns whether
     * the file was written. With destroyAfterCapture the map is released afterwards.
     */
    public boolean captureFile(File file, Bitmap.CompressFormat format, int quality, boolean destroyAfterCapture) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mapViewManager.getMapViewContainer().draw(new Canvas(bitmap));
        boolean written;
        try (FileOutputStream out = new FileOutputStream(file)) {
            written = bitmap.compress(format, quality, out);
        } catch (Exception e) {
            written = false;
        }
        bitmap.recycle();
        if (destroyAfterCapture) {
            mapViewManager.destroy();
        }
        return written;
    }
}
