/*
 * Shares a map's website URL through the system chooser, and attaches a JPEG screenshot of the map
 * when one can be rendered. Both canShow and createShareIntent depend on TopoGPSWebsiteMapURLs
 * having a URL for the map. Without a URL nothing is shown. The screenshot is rendered offscreen
 * by a MapScreenShotMaker at the given WGS center and zoom, saved in the share directory and
 * passed on as a content URI with read permission.
 */
package nl.teltevex.topogps.purchase.store;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.net.URL;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.dataimpexp.mapscreenshot.MapScreenShotMaker;
import nl.teltevex.topogps.dataimpexp.share.ShareFileManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.BaseMapDescription;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.mapviewmanager.map.TopoGPSWebsiteMapURLs;
import nl.teltevex.topogps.purchase.MapAccess.MapPreviewMapAccess;

public class MapURLSharePopup {

    private Resources r;

    public MapURLSharePopup(Resources r) {
        this.r = r;
    }

    /**
     * True only when a website URL exists for the map, which is the same test show relies on.
     */
    public static boolean canShow(MapID mapID) {
        return TopoGPSWebsiteMapURLs.getURL(mapID) != null;
    }

    public void show(Activity parentActivity, MapID mapID, DBPoint wgsCenter, double zoomScale) {
        Context context = parentActivity.getApplicationContext();

        Intent shareIntent = createShareIntent(context, mapID, wgsCenter, zoomScale);
        if (shareIntent == null) return;

        parentActivity.startActivity(Intent.createChooser(shareIntent, ""));
    }

    private Intent createShareIntent(Context context, MapID mapID, DBPoint wgsCenter, double zoomScale) {
        URL mapURL = TopoGPSWebsiteMapURLs.getURL(mapID);
        if (mapURL == null) return null;

        Intent ret = new Intent();
        Uri contentUri = createShareMapUri(context, mapID, wgsCenter, zoomScale);
        // Without a screenshot URI the intent still shares the URL as text.
        if (contentUri != null) {
            ret.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ret.setAction(Intent.ACTION_SEND);
            ret.putExtra(Intent.EXTRA_STREAM, contentUri);
            ret.setClipData(ClipData.newRawUri("", contentUri));
        }

        BaseMapDescription mapDescription = MapSelector.getMapDescriptionWithID(mapID);

        // The action and the text/plain type are set even when a stream was attached; the subject
        // reads like "Map " plus the map title.
        ret.setAction(Intent.ACTION_SEND);
        ret.setType("text/plain");
        ret.putExtra(Intent.EXTRA_TEXT, mapURL.toString());
        ret.putExtra(Intent.EXTRA_SUBJECT, r.getString(R.string.general_Map) + " " + mapDescription.getTitle(r));

        return ret;
    }

    private Uri createShareMapUri(Context context, MapID mapID, DBPoint wgsCenter, double zoomScale) {
        // Renders 768 by 768 pixels using preview map access.
        MapScreenShotMaker mapScreenShotMaker = new MapScreenShotMaker(context, mapID, new MapPreviewMapAccess(context),768,768);

        // If the maker ended up showing a different map, the share goes ahead without an image.
        if (mapScreenShotMaker.getMapViewManager().getBaseLayerManager().getMap().getMapID() != mapID) {
            return null;
        }

        // For DE_TOPO, the caller's center is replaced by the map's default screenshot position;
        // when that position is null, no image is attached.
        if (mapID == MapID.DE_TOPO) {
            wgsCenter = mapScreenShotMaker.getMapViewManager().getBaseLayerManager().getMap().defaultScreenshotPosition;
            if (wgsCenter == null) return null;
        }
        mapScreenShotMaker.getMapViewManager().getBaseLayerManager().getMapView().setWGSCenter(wgsCenter, zoomScale);

        // Uses a fixed file name, so each share overwrites the previous capture; the image is
        // saved as JPEG at quality 80.
        File mapCaptureFile = new File(ShareFileManager.getShareDirectoryFilePath(context),"topogps.jpg");
        mapScreenShotMaker.captureFile(mapCaptureFile, Bitmap.CompressFormat.JPEG, 80, true);

        return ShareFileManager.getUriOfFilePath(mapCaptureFile, context);
    }
}
