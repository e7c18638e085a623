package nl.teltevex.topogps.location.service;

import android.content.Context;
import android.location.Location;
import android.os.SystemClock;

import java.util.Date;

import nl.teltevex.topogps.location.ExtendedLocation;
import nl.teltevex.topogps.location.ExtendedLocationListener;
import nl.teltevex.topogps.location.provider.LocationProvider;
import nl.teltevex.topogps.location.record.RecordDataIO;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.elementary.Distance;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.track.RouteTrack;

/**
 * Records one track segment from GPS fixes: each accepted fix becomes a RouteItem (position,
 * height above mean sea level, time) that is kept in memory and written at once to the next free
 * record file (record-0.ser, record-1.ser, ...), so a recording survives the end of the process.
 * Length (km) and maximum speed (m/s) are those of the segment being recorded.
 */
public class TrackRecorder implements ExtendedLocationListener {

    public interface Listener {
        void didAddPoint(DBPoint positionWGS);
    }

    /**
     * No fix for this long while the app is in the background counts as a problem: the system
     * then most likely held the recording back to save battery.
     */
    static final long BACKGROUND_GAP_MILLIS = 5 * 60 * 1000;

    private final RecordDataIO recordDataIO;
    private final LocationProvider locationProvider;
    private Listener listener;

    private boolean isRecording = false;
    private RouteTrack track = new RouteTrack();
    private double lengthInKM = 0;
    private double maxSpeed = 0;
    private long lastFixTime = 0;
    private boolean isApplicationActive = true;
    private long inactiveSince = 0;
    private boolean hasDetectedRecordingProblem = false;

    public TrackRecorder(Context context) {
        recordDataIO = new RecordDataIO(context);
        locationProvider = new LocationProvider(context, false);
        locationProvider.setListener(this);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isRecording() {
        return isRecording;
    }

    /**
     * Starts an empty segment in the first record file ID without a readable point: recoverRoute
     * stops at the first empty or unreadable file, so such a file is written over.
     */
    public void start() {
        if (isRecording) return;
        int fileID = 0;
        while (recordDataIO.readTrack(fileID, 0) != null) {
            fileID++;
        }
        recordDataIO.openRecordFileForWriting(fileID);
        track = new RouteTrack();
        lengthInKM = 0;
        maxSpeed = 0;
        lastFixTime = 0;
        isRecording = true;
        locationProvider.start();
    }

    /** Ends the segment and returns it; length and maximum speed are 0 afterwards. */
    public RouteTrack stopAndReturnTrack() {
        if (!isRecording) return null;
        locationProvider.stop();
        recordDataIO.closeRecordFile();
        isRecording = false;
        RouteTrack finished = track;
        track = new RouteTrack();
        lengthInKM = 0;
        maxSpeed = 0;
        return finished;
    }

    /** Location updates need a permission; this asks again if the first request had none. */
    public void requestLocationUpdatesIfNecessary() {
        if (isRecording) locationProvider.start();
    }

    public RouteTrack getRouteTrack() {
        return track;
    }

    public double getLengthInKM() {
        return lengthInKM;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    /** Coming back to the app also ends a background stretch, so the gap up to now is checked. */
    public void setApplicationActive(boolean isApplicationActive) {
        if (isApplicationActive) {
            checkForBackgroundGap();
        } else if (this.isApplicationActive) {
            inactiveSince = SystemClock.elapsedRealtime();
        }
        this.isApplicationActive = isApplicationActive;
    }

    /** Only the time in the background counts, from the later of the last fix and leaving the app. */
    private void checkForBackgroundGap() {
        if (isRecording && !isApplicationActive && lastFixTime != 0
                && SystemClock.elapsedRealtime() - Math.max(lastFixTime, inactiveSince) > BACKGROUND_GAP_MILLIS) {
            hasDetectedRecordingProblem = true;
        }
    }

    public boolean getHasDetectedRecordingProblem() {
        return hasDetectedRecordingProblem;
    }

    public void resetBackgroundRecordingProblemDetection() {
        hasDetectedRecordingProblem = false;
    }

    @Override
    public void onLocationChanged(ExtendedLocation extendedLocation) {
        if (!isRecording) return;
        Location location = extendedLocation.getLocation();
        DBPoint positionWGS = extendedLocation.getPositionWGS();
        checkForBackgroundGap();
        lastFixTime = SystemClock.elapsedRealtime();

        RouteItem item = extendedLocation.hasAltitudeAboveMeanSeaLevel()
                ? new RouteItem(positionWGS, extendedLocation.getAltitudeAboveMeanSeaLevel())
                : new RouteItem(positionWGS);
        item.setTimeStamp(new Date(location.getTime()));

        if (!track.isEmpty()) {
            lengthInKM += Distance.wgs(track.getTrackPoints().get(track.getTrackPoints().size() - 1).getPositionWGS(), positionWGS);
        }
        if (location.hasSpeed()) {
            maxSpeed = Math.max(maxSpeed, location.getSpeed());
        }
        track.getTrackPoints().add(item);
        recordDataIO.storeRouteItem(item);
        if (listener != null) {
            listener.didAddPoint(positionWGS);
        }
    }
}
