package nl.teltevex.topogps.location.record;

import android.content.Context;

import nl.teltevex.topogps.location.service.RecordService;
import nl.teltevex.topogps.location.service.TrackRecorder;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.route.track.RouteTrack;

/**
 * RecordManager's link to the recording: starts and stops the segment recorder and the
 * foreground record service that keeps it alive in the background, and reports added points and
 * the service's start to its listener.
 */
public class RecordServiceCommunicator implements TrackRecorder.Listener {

    private final Context context;
    private final TrackRecorder trackRecorder;
    private RecordServiceCommunicatorListener listener;

    public RecordServiceCommunicator(Context context) {
        this.context = context.getApplicationContext();
        this.trackRecorder = new TrackRecorder(this.context);
        this.trackRecorder.setListener(this);
    }

    public void setRecordServiceCommunicatorListener(RecordServiceCommunicatorListener listener) {
        this.listener = listener;
    }

    /** Starts a new segment; does nothing while one is recorded. */
    public void start() {
        if (trackRecorder.isRecording()) return;
        trackRecorder.start();
        RecordService.start(context, () -> {
            if (listener != null) listener.didConnectToRecordService();
        });
    }

    /** Ends the segment and the service; null when nothing was recorded. */
    public RouteTrack stopAndReturnTrack() {
        RecordService.stop(context);
        return trackRecorder.stopAndReturnTrack();
    }

    public boolean isRecordServiceRunning() {
        return trackRecorder.isRecording();
    }

    public RouteTrack getRouteTrack() {
        return trackRecorder.isRecording() ? trackRecorder.getRouteTrack() : null;
    }

    public double getMaxSpeed() {
        return trackRecorder.getMaxSpeed();
    }

    public double getLengthInKM() {
        return trackRecorder.getLengthInKM();
    }

    /**
     * Back in the app: asks for location updates again (the permission may have been given in the
     * meantime) and reports the running recording as connected.
     */
    public void applicationDidBecomeActive() {
        trackRecorder.setApplicationActive(true);
        if (trackRecorder.isRecording()) {
            trackRecorder.requestLocationUpdatesIfNecessary();
            if (listener != null) listener.didConnectToRecordService();
        }
    }

    public void applicationDidBecomeInActive() {
        trackRecorder.setApplicationActive(false);
    }

    public boolean getHasDetectedRecordingProblem() {
        return trackRecorder.getHasDetectedRecordingProblem();
    }

    public void resetBackgroundRecordingProblemDetection() {
        trackRecorder.resetBackgroundRecordingProblemDetection();
    }

    @Override
    public void didAddPoint(DBPoint positionWGS) {
        if (listener != null) listener.didUpdateTrack(positionWGS);
    }
}
