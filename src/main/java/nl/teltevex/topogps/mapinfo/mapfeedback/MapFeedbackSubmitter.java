/*
 * Turns a MapFeedback into a request for the Dutch feedback service and reports the outcome
 * asynchronously. submit snapshots the feedback, then on a shared background thread builds the
 * parameters with createParameters and reads the photo files with readPhotos. It passes both to
 * MapFeedbackNLSubmitter. After success or any caught exception, a local broadcast carrying a
 * boolean and a message follows, so listeners must register for RESULT_ACTION with
 * LocalBroadcastManager to hear it.
 */
package nl.teltevex.topogps.mapinfo.mapfeedback;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapinfo.mapfeedback.nl.MapFeedbackNLEnvironment;
import nl.teltevex.topogps.mapinfo.mapfeedback.nl.MapFeedbackNLException;
import nl.teltevex.topogps.mapinfo.mapfeedback.nl.MapFeedbackNLGeoProduct;
import nl.teltevex.topogps.mapinfo.mapfeedback.nl.MapFeedbackNLParameters;
import nl.teltevex.topogps.mapinfo.mapfeedback.nl.MapFeedbackNLResponse;
import nl.teltevex.topogps.mapinfo.mapfeedback.nl.MapFeedbackNLSubmitter;
import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.linestring.LineString;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionSelector;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.mime.MimeType;
import nl.teltevex.topogps.tools.multipartform.MultiPartFormFileData;

/**
 * Sends a map feedback in the background and tells the result with a local broadcast
 * (RESULT_ACTION, extras "result" and "message"). Kadaster feedback goes to the Dutch feedback
 * service; the drawn lines and the route go along as lines.
 */
public class MapFeedbackSubmitter {

    public static final String RESULT_ACTION = "nl.teltevex.topogps.mapinfo.mapfeedback.nl.result";

    /**
     * The executor is static and single-threaded, so submissions from all instances run one at a
     * time in the order they were made.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void submit(Context context, MapFeedback feedback) {
        // The application context outlives an activity that may close while the send is still
        // running.
        final Context appContext = context.getApplicationContext();
        // The copy freezes the description, e-mail address and photo list at this moment. The
        // drawing state and route are still shared with the caller's feedback.
        final MapFeedback copy = new MapFeedback(feedback);
        executor.execute(() -> {
            Intent intent = new Intent(RESULT_ACTION);
            try {
                // Parameters are built before the photos are read, and both happen before anything
                // is sent. A missing photo file therefore ends the task with an exception and no
                // request.
                MapFeedbackNLResponse response = new MapFeedbackNLSubmitter(appContext)
                        .submitFeedback(createParameters(copy), readPhotos(copy), MapFeedbackNLEnvironment.PRODUCTION);
                // A full report number means the service registered the report. Otherwise the
                // service's reasons are joined with line breaks into the message.
                boolean registered = response.meldingsNummerVolledig != null;
                intent.putExtra("result", registered);
                intent.putExtra("message", registered
                        ? appContext.getString(R.string.mapFeedback_reportNumber, response.meldingsNummerVolledig)
                        : response.reden.collapse("\n"));
            } catch (MapFeedbackNLException e) {
                intent.putExtra("result", false);
                intent.putExtra("message", appContext.getString(R.string.mapFeedback_invalidFiles));
            } catch (Exception e) {
                intent.putExtra("result", false);
                // String.valueOf turns a missing exception message into the text "null".
                intent.putExtra("message", String.valueOf(e.getMessage()));
            }
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
        });
    }

    /** The photos as form files, typed by their extension (png, else jpeg). */
    static FList<MultiPartFormFileData> readPhotos(MapFeedback feedback) throws IOException {
        FList<MultiPartFormFileData> files = new FList<>();
        for (String path : feedback.photoPaths) {
            File file = new File(path);
            boolean png = path.toLowerCase(Locale.ROOT).endsWith(".png");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (FileInputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[16384];
                // Copies the file into memory in 16 KiB chunks. The loop ends when read returns -1
                // at end of file.
                for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            }
            files.add(new MultiPartFormFileData(bytes.toByteArray(), new MimeType("image", png ? "png" : "jpeg"), file.getName()));
        }
        return files;
    }

    static MapFeedbackNLParameters createParameters(MapFeedback feedback) {
        MapFeedbackNLParameters parameters = new MapFeedbackNLParameters();
        // NL_TOPO_100 and NL_TOPO_50 map to their own products. Any other map ID, NL_TOPO
        // included, becomes TOP_25.
        parameters.geoProduct = feedback.mapID == MapID.NL_TOPO_100 ? MapFeedbackNLGeoProduct.TOP_100
                : feedback.mapID == MapID.NL_TOPO_50 ? MapFeedbackNLGeoProduct.TOP_50 : MapFeedbackNLGeoProduct.TOP_25;
        parameters.locationWGS = feedback.getWGS();
        parameters.description = feedback.description;
        parameters.emailAddress = feedback.emailAddress;
        if (feedback.drawingState != null) {
            for (LineString lineString : feedback.drawingState.linestrings) {
                FList<DBPoint> line = new FList<>();
                for (DBPoint point : lineString.getPoints()) {
                    // Each point is converted with its own line's projection unless that line is
                    // already in WGS84.
                    line.add(lineString.getProjectionID() == ProjectionID.WGS84 ? point
                            : ProjectionSelector.getProjection(lineString.getProjectionID()).wgs84FromRD(point));
                }
                // A closed line gets its first point again at the end, so a ring A, B, C is sent
                // as A, B, C, A. An empty line gets nothing added.
                if (lineString.isClosed() && !line.isEmpty()) line.add(line.getFirst());
                parameters.linesWGS.add(line);
            }
        }
        if (feedback.route != null) {
            for (RouteTrack track : feedback.route.getTracks().getTracks()) {
                // Empty tracks are skipped. Each remaining track becomes one line, placed after
                // the drawn lines.
                if (track.isEmpty()) continue;
                FList<DBPoint> line = new FList<>();
                for (RouteItem item : track.getTrackPoints()) line.add(item.getPositionWGS());
                parameters.linesWGS.add(line);
            }
        }
        return parameters;
    }
}
