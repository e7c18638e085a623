/*
 * Prepares and shows the share-method dialog fragment, then turns the user's button press into a
 * callback. show starts from the stored share method and works out which item kinds are exported,
 * whether any photos exist and whether several geodata files are expected. It passes all of this
 * in ShareMethodDialogParameters. Each of the dialog's three buttons first saves the chosen method
 * and export parameters to Preferences, then calls the Listener: cancel reports a cancel, export
 * maps to SEND and view maps to VIEW. The Listener must be set before a button is pressed, or the
 * result is saved but not delivered.
 */
package nl.teltevex.topogps.dataimpexp.share;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import java.util.Collection;
import java.util.HashSet;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportCompressionMethod;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportParameters;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapElement;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapElementType;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.tools.NT;
import nl.teltevex.topogps.userdata.UserData;
import nl.teltevex.topogps.waypoint.Waypoint;

public class ShareMethodPopupManager {
    private final Preferences preferences;
    private final UserData userData;
    private final Context context;
    private ShareMethodPopupManager.Listener listener;

    public interface Listener {
        void shareMethodPopupDidCancel();
        void shareMethodPopupManagerExport(ShareMethod shareMethod, FileExportParameters exportParameters, SharePopup.ExportAction action);
    }

    public ShareMethodPopupManager(Context c, Preferences preferences) {
        this.preferences = preferences;
        this.context = c.getApplicationContext();
        this.userData = TopoGPSApp.getInstance(c).getUserData();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show(Collection<Object> items, FileExportParameters currentExportParameters, FragmentManager fragmentManager) {

        ShareMethod initialShareMethod = preferences.getShareMethod();
        // A stored raw value of zero gets geodata switched on as the initial choice.
        if (initialShareMethod.getRawValue()==0) {
            initialShareMethod.includeData = true;
        }

        ShareMethodDialogParameters pars = new ShareMethodDialogParameters();
        pars.exportedItemTypes = getExportedItemTypes(items);
        pars.initialShareMethod = initialShareMethod;
        pars.exportParameters = currentExportParameters;
        HasPhotos hasPhotos = new HasPhotos(userData, context);
        // If photo detection throws, photos are assumed to exist, so the photo option stays
        // available.
        try {
            pars.hasPhotos = hasPhotos.hasPhotos(items);
        } catch (Exception ignored) {
            pars.hasPhotos = true;
        }
        pars.isExpectedMultipleUncompressedGeodataFiles = expectsMultipleUncompressedGeodataFiles(items);
        ShareMethodDialog fragment = ShareMethodDialog.newInstance(pars);

        fragment.setListener(new ShareMethodDialog.Listener() {
            @Override
            public void shareMethodDialogDidPressCancel(ShareMethod shareMethod, FileExportParameters exportParameters) {
                // All three buttons save preferences with the hasPhotos value worked out when the
                // dialog was opened.
                updatePreferences(shareMethod, initialShareMethod, pars.hasPhotos, exportParameters);
                if (listener != null) {
                    listener.shareMethodPopupDidCancel();
                }
            }

            @Override
            public void shareMethodDialogDidPressExport(ShareMethod shareMethod, FileExportParameters exportParameters) {
                updatePreferences(shareMethod, initialShareMethod, pars.hasPhotos, exportParameters);
                if (listener != null) {
                    listener.shareMethodPopupManagerExport(shareMethod, exportParameters, SharePopup.ExportAction.SEND);
                }
            }

            @Override
            public void shareMethodDialogDidPressView(ShareMethod shareMethod, FileExportParameters exportParameters) {
                updatePreferences(shareMethod, initialShareMethod, pars.hasPhotos, exportParameters);
                if (listener != null) {
                    listener.shareMethodPopupManagerExport(shareMethod, exportParameters, SharePopup.ExportAction.VIEW);
                }
            }
        });
        fragment.show(fragmentManager, "sharemethod");
    }

    /**
     * Counts routes given either as ROUTE map elements or as Route objects, and returns true at
     * once for a Route folder. Example: two routes give true; one route plus any number of
     * waypoints gives false.
     */
    private boolean expectsMultipleUncompressedGeodataFiles(Collection<Object> exportedItems) {
        int numberOfRoutes = 0;
        for (Object item : exportedItems) {
            if (item instanceof MapElement && ((MapElement)item).getMapElementType() == MapElementType.ROUTE) {
                numberOfRoutes += 1;
            }
            if (item instanceof Route) {
                Route route = (Route) item;
                if (route.isFolder()) {
                    return true;
                } else {
                    numberOfRoutes += 1;
                }
            }
        }
        return numberOfRoutes > 1;
    }

    private void updatePreferences(ShareMethod shareMethod, ShareMethod initialShareMethod, boolean hasPhotos, FileExportParameters exportParameters) {
        // Saving is switched off while the setters run and switched back on before one saveChanges
        // call stores them all.
        preferences.setCanSaveChanges(false);
        // Rebuilding from the raw value gives a separate object, so changing includePhotos below
        // leaves the dialog's ShareMethod untouched.
        ShareMethod newShareMethod = new ShareMethod(shareMethod.getRawValue());
        if (!hasPhotos) {
            newShareMethod.includePhotos = initialShareMethod.includePhotos; // don't change this field
        }
        preferences.setShareMethod(newShareMethod);
        preferences.setFileExportRouteDataFormat(exportParameters.routeFormat);
        preferences.setFileExportWaypointDataFormat(exportParameters.waypointFormat);
        // Only whether compression is on is stored; SharePopup turns true back into ZIP when it
        // builds the defaults.
        preferences.setShouldCompressExportedData(exportParameters.compressionMethod != FileExportCompressionMethod.NONE);
        preferences.setMaxMapscreenshotHeight(exportParameters.mapScreenshotParameters.preferredPixelHeight);
        preferences.setMaxMapscreenshotWidth(exportParameters.mapScreenshotParameters.preferredPixelWidth);
        preferences.setAllowCellularTileDownloading(exportParameters.mapScreenshotParameters.allowCellularTileDownloads);
        preferences.setGPXTracksJoinMethod(exportParameters.gpxExportParameters.tracksJoinMethod);
        // A null coordinate system is stored as WGS84.
        preferences.setPreferredSRSIDForExportedData(NT.nonNull(exportParameters.preferredSRS_ID, ProjectionID.WGS84));
        preferences.setMapScreenshotImageType(exportParameters.mapScreenshotParameters.imageType);
        preferences.setCanSaveChanges(true);
        preferences.saveChanges();
    }

    /**
     * Items of an unrecognised kind are skipped, so an empty or unrecognised collection gives an
     * empty set.
     */
    private HashSet<ExportedItemType> getExportedItemTypes(Collection<Object> items) {
        HashSet<ExportedItemType> exportedItemTypes = new HashSet<>();
        for (Object item : items) {
            ExportedItemType exportedItemType = getExportedItemType(item);
            if (exportedItemType != null) {
                exportedItemTypes.add(exportedItemType);
            }
        }
        return exportedItemTypes;
    }

    /**
     * Route and Waypoint are checked before MapElement; map elements of types other than the four
     * listed return null.
     */
    private ExportedItemType getExportedItemType(Object item) {
        if (item instanceof Route) {
            return ExportedItemType.ROUTE;
        }
        if (item instanceof Waypoint) {
            return ExportedItemType.WAYPOINT;
        }
        if (item instanceof MapElement) {
            MapElement mapElement = (MapElement) item;
            switch (mapElement.getMapElementType()) {
                case ROUTE:
                    return ExportedItemType.ROUTE;
                case NORMAL_WAYPOINT:
                case SEARCH_WAYPOINT:
                case ROUTE_WAYPOINT:
                    return ExportedItemType.WAYPOINT;
            }
        }
        return null;
    }

}
