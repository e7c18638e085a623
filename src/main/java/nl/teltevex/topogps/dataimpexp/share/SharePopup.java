/*
 * Drives sharing from a set of items to the system share or view screen. showItems builds default
 * export parameters from Preferences plus the caller's current map state and shows the
 * share-method dialog. On export it calls exportItems, which turns the ShareMethod into export
 * parameters and runs a FileExporter. The result reaches processExportResult, which hides
 * progress, keeps the result for later cleanup and hands the file URIs to ShareHelper. A
 * FragmentActivity must be set first; without it showItems shows nothing and exportItems returns
 * at once. destroy cancels any running export, cleans the stored results and drops the activity
 * and progress bar.
 */
package nl.teltevex.topogps.dataimpexp.share;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import java.util.Collection;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportCompressionMethod;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportParameters;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportRequest;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportResult;
import nl.teltevex.topogps.dataimpexp.exporting.FileExporter;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.WGSBounds;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridID;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.manager.AppLayerConfiguration;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.misc.ShareHelper;
import nl.teltevex.topogps.misc.TL;
import nl.teltevex.topogps.route.RouteStyle;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.userdata.UserData;

public class SharePopup {
    public enum ExportAction {
        SEND,
        VIEW
    }

    public interface Listener {
        /**
         * Called with true when the user chooses to export or view, and with false when the dialog
         * is cancelled.
         */
        void didStartExportingData(boolean started);
    }

    private final ShareMethodPopupManager shareMethodPopupManager;

    private final UserData userData;
    private final Preferences preferences;
    /**
     * Holds the latest exporter; exportItems cancels it before starting a new one, and cancel or
     * destroy stop it.
     */
    private FileExporter exportTask = null;
    /**
     * Results build up across exports until clearExportResults calls clean on each one and empties
     * the list.
     */
    private final FList<FileExportResult> exportResults = new FList<>();
    private FragmentActivity fragmentActivity;
    private ProgressBar progressBar;

    public SharePopup(Context context, UserData userData) {
        // This Preferences instance is shared with the popup manager, so values saved from the
        // dialog are the ones getDefaultExportParameters reads on the next share.
        this.preferences = new Preferences(context);
        this.userData = userData;
        shareMethodPopupManager = new ShareMethodPopupManager(context, preferences);
    }

    public SharePopup(Context context) {
        this(context, TopoGPSApp.getInstance(context).getUserData());
    }

    public void setFragmentActivity(FragmentActivity fragmentActivity) {
        this.fragmentActivity = fragmentActivity;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public FileExportParameters getDefaultExportParameters() {
        FileExportParameters exportParameters = new FileExportParameters();

        // The stored boolean becomes ZIP when true and NONE when false.
        exportParameters.compressionMethod = preferences.getShouldCompressExportedData() ? FileExportCompressionMethod.ZIP : FileExportCompressionMethod.NONE;
        exportParameters.includeSubFolders = true;
        exportParameters.includeMapScreenshot = true;
        exportParameters.copyImagesToShareDirectory = false;

        exportParameters.mapScreenshotParameters.allowCellularTileDownloads = preferences.getAllowCellularTileDownload();
        exportParameters.mapScreenshotParameters.imageType = preferences.getMapScreenshotImageType();
        exportParameters.mapScreenshotParameters.canChangeMapID = true;
        exportParameters.mapScreenshotParameters.preferredPixelHeight = preferences.getMaxMapScreenshotHeight();
        exportParameters.mapScreenshotParameters.preferredPixelWidth = preferences.getMaxMapScreenshotWidth();
        exportParameters.mapScreenshotParameters.showRouteDistanceMarkers = preferences.getShowRouteDistanceMarkers();
        exportParameters.mapScreenshotParameters.singlePointZoomScale = 0.3; // will be over-written by calling class if needed;
        exportParameters.mapScreenshotParameters.gridID = preferences.getLastUsedGridID();

        exportParameters.gpxExportParameters.tracksJoinMethod = preferences.getGPXTracksJoinMethod();

        exportParameters.preferredSRS_ID = preferences.getPreferredSRSIDForExportedData();

        // The route style uses the line colour and width stored at index 0.
        exportParameters.routeStyle = new RouteStyle(preferences.getRouteLineColor(0), preferences.getRouteLineWidth(0));

        exportParameters.routeFormat = preferences.getFileExportRouteDataFormat();
        exportParameters.waypointFormat = preferences.getFileExportWaypointDataFormat();

        return exportParameters;
    }

    public FileExportRequest getExportRequest(Collection<Object> items, FileExportParameters exportParameters) {
        FileExportRequest exportRequest = new FileExportRequest();
        FList<Object> exportItems = new FList<>();
        exportItems.addAll(items);
        exportRequest.items = exportItems;
        exportRequest.parameters = exportParameters;
        return exportRequest;
    }

    public void showItem(
            final Object            item,
            final MapID             currentMapID,
            final WGSBounds         currentWGSBounds,
            final GridID            currentGridID,
            final FList<AppLayerConfiguration> appLayerConfigurations,
            final double            singlePointZoomScale,
            final Listener          listener) {
        FList<Object> items = new FList<>();
        items.add(item);
        showItems(items, currentMapID,currentWGSBounds, currentGridID, appLayerConfigurations, singlePointZoomScale, listener);
    }

    public void showItems(
            final Collection<Object>    items,
            final MapID                 currentMapID,
            final WGSBounds             currentWGSBounds,
            final GridID                currentGridID,
            final FList<AppLayerConfiguration> appLayerConfigurations,
            final double                singlePointZoomScale,
            final Listener              listener) {
        // The stored defaults are overridden with the caller's current map, grid, bounds, layers
        // and zoom scale for the map screenshot.
        final FileExportParameters defaultExportParameters = getDefaultExportParameters();
        defaultExportParameters.mapScreenshotParameters.preferredMapID = currentMapID;
        defaultExportParameters.mapScreenshotParameters.singlePointZoomScale = singlePointZoomScale;
        defaultExportParameters.mapScreenshotParameters.gridID = currentGridID;
        defaultExportParameters.mapScreenshotParameters.wgsBounds = currentWGSBounds;
        defaultExportParameters.mapScreenshotParameters.appLayerConfigurations = appLayerConfigurations.shallowCopy();

        // The listener is replaced on each call, so only the most recent showItems caller receives
        // the callbacks.
        shareMethodPopupManager.setListener(new ShareMethodPopupManager.Listener() {
            @Override
            public void shareMethodPopupManagerExport(ShareMethod shareMethod, FileExportParameters exportParameters, SharePopup.ExportAction action) {
                if (listener != null) {
                    listener.didStartExportingData(true);
                }
                exportItems(items, exportParameters, shareMethod, action);
            }

            @Override
            public void shareMethodPopupDidCancel() {
                if (listener != null) {
                    listener.didStartExportingData(false);
                }
            }});

        // Without an activity no dialog is shown and the caller's listener is never called.
        if (fragmentActivity != null) {
            shareMethodPopupManager.show(items, defaultExportParameters, fragmentActivity.getSupportFragmentManager());
        }
    }

    public void exportItems(Collection<Object> items, FileExportParameters exportParameters, ShareMethod shareMethod, SharePopup.ExportAction exportAction) {
        if (fragmentActivity == null) {
            return;
        }
        // When the map is included, tile downloading for the screenshot is limited to 30 seconds.
        if (shareMethod.includeMap) {
            exportParameters.includeMapScreenshot = true;
            exportParameters.mapScreenshotParameters.maximumDownloadDurationInSeconds = 30;
        } else {
            exportParameters.includeMapScreenshot = false;
        }
        exportParameters.includeData = shareMethod.includeData;
        // Both image flags are reset before the choice is applied. Photos with data and
        // compression go inside the compressed file; photos with uncompressed data, or photos
        // without data, go as separate files.
        exportParameters.imageParameters.includeImagesInCompressedFile = false;
        exportParameters.imageParameters.includeImagesSeparately = false;
        if (shareMethod.includePhotos) {
            if (exportParameters.includeData) {
                if (exportParameters.compressionMethod != FileExportCompressionMethod.NONE) {
                    exportParameters.imageParameters.includeImagesInCompressedFile = true;
                } else {
                    exportParameters.imageParameters.includeImagesSeparately = true;
                }
            } else {
                exportParameters.imageParameters.includeImagesSeparately = true;
            }
        }
        // Images are copied to the share directory only when they are sent as separate files.
        exportParameters.copyImagesToShareDirectory =
                exportParameters.imageParameters.includeImagesSeparately;

        FileExportRequest exportRequest = getExportRequest(items, exportParameters);

        if (exportTask != null) {
            // cancel an existing export task:
            exportTask.cancel();
        }
        startProgress();
        exportTask = new FileExporter(fragmentActivity, userData);
        // The exporter reports progress as a fraction, which updateProgress scales to the bar's
        // maximum.
        exportTask.setProgressListener(SharePopup.this::updateProgress);
        exportTask.process(exportRequest, fileExportResult -> SharePopup.this.processExportResult(fileExportResult, shareMethod, exportAction));
    }

    private void startProgress() {
        if (progressBar == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
    }

    private void updateProgress(double fraction) {
        if (progressBar == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // Example: a fraction of 0.25 with a maximum of 100 gives a progress of 25.
        int progress = (int) Math.round(fraction * progressBar.getMax());
        progressBar.setProgress(progress);
    }

    private void finishProgress() {
        if (progressBar == null) {
            return;
        }
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void processExportResult(FileExportResult exportResult, ShareMethod shareMethod, ExportAction exportAction) {
        finishProgress();
        // The result is stored before the error and activity checks, so failed exports are also
        // cleaned later.
        exportResults.add(exportResult);
        TL.v(this, "EXPORT RESULT: " + exportResult);
        if (exportResult.error != null) {
            TL.v(this, exportResult.error.getMessage());
        }
        if (fragmentActivity == null) {
            return;
        }
        FList<Uri> fileUris = exportResult.getFileUris(shareMethod, fragmentActivity);
        if (fileUris.size() == 0) {
            return;
        }
        // Viewing happens only for exactly one file with the VIEW action. If VIEW produces, say, a
        // data file and a map image, the two URIs are shared instead.
        if (fileUris.size() == 1 && exportAction == ExportAction.VIEW) {
            // VIEW
            Uri uri = fileUris.get(0);
            ShareHelper.newInstance()
                    .setMimeType(exportResult.getMimeType(shareMethod))
                    .viewUri(uri, fragmentActivity);
        } else {
            // SHARE
            ShareHelper.newInstance()
                    .setMimeType(exportResult.getMimeType(shareMethod))
                    .setSubject(exportResult.title)
                    .setDescription(exportResult.description)
                    .shareUris(fileUris, fragmentActivity);
        }
    }

    /**
     * Cancelling stops the running export but keeps earlier results until clearExportResults.
     */
    public void cancel() {
        if (exportTask != null) {
            exportTask.cancel();
        }
    }

    public void clearExportResults() {
        exportResults.performEach(fileExportResult -> fileExportResult.clean());
        exportResults.clear();
    }

    public void destroy() {
        // The export is cancelled before the results are cleaned, and the activity and progress
        // bar are dropped last.
        cancel();
        clearExportResults();
        progressBar = null;
        fragmentActivity = null;
    }

}
