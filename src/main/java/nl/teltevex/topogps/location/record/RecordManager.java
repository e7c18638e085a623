/*
 * Keeps the GPS track recording's state (stopped, recording or paused) and combines tracks that
 * are already finished with the live track held by the record service behind
 * RecordServiceCommunicator. start, pause, restart and stop move the state, fold the live track
 * into finishedTracks and notify the path managers that draw the recorded line. Cumulative length,
 * time and maximum speed feed the dashboard panel, and a minute timer keeps the time display
 * current. On the first activation after launch, leftover record files are recovered into
 * finishedTracks, and recording resumes either as paused or running.
 */
package nl.teltevex.topogps.location.record;

import android.content.Context;
import android.os.Handler;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import nl.teltevex.topogps.main.screen.addons.dashboard.DashboardPanelManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.misc.TL;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.route.track.RouteTracks;
import nl.teltevex.topogps.tools.functional.FList;

public class RecordManager implements RecordServiceCommunicatorListener {

    public interface RecordingStateListener {
        void didUpdateRecordingState(RecordingState recordingState);
    }

    /**
     * Starts STOPPED; setState is the only writer, and it notifies every RecordingStateListener on
     * each change, even when the value is the same.
     */
    private RecordingState state = RecordingState.STOPPED;

    private final RecordDashboardPanelManager panelManager;
    private final RecordServiceCommunicator recordServiceCommunicator;
    /**
     * Each path manager draws the recorded line; addPathManager brings late additions up to the
     * current tracks.
     */
    private       FList<RecordPathManager> pathManagers;
    private final FList<RecordManagerListener> recordManagerListeners;
    private final FList<RecordingStateListener> recordingStateListeners;
    private final Preferences preferences;

    private Timer timer;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * this manager; timer ticks are handed to it so dashboard updates leave the Timer thread.
     */
    private final Handler handler = new Handler();

    private Context context;
    /**
     * True only until the first applicationDidBecomeActive call finishes, so track recovery from
     * record files is tried only once per instance.
     */
    private boolean canAutomaticallyRestartRecording = true;

    /**
     * Tracks closed by pause or stop, or restored by recoverTracks; the live service track is not
     * in here and is appended on demand by getTracks and initializeTracks.
     */
    private RouteTracks finishedTracks;
    private boolean isRestoringTracks = false;
    /**
     * Totals over finishedTracks only; the getters add the live service figures on top.
     */
    private double lengthOfFinishedTracks     = 0;
    private long timeOfFinishedTracksMillis   = 0;
    private double maxSpeedOfFinishedTracks   = 0;
    /**
     * Wall-clock start of the current recording segment, in milliseconds; it only counts while
     * state is RECORDING.
     */
    private long startTime = 0;
    private boolean isApplicationActive = false;

//////////////////////////////////////////////////////////////////////////////////////
// initialization
/////////////////////////////////////////////////////////////////////////////////////

    public RecordManager(Context context, Preferences preferences) {
        this.panelManager = new RecordDashboardPanelManager();
        this.pathManagers = new FList<>();
        this.recordManagerListeners = new FList<>();
        this.recordingStateListeners = new FList<>();
        this.finishedTracks = new RouteTracks();
        this.context = context;
        this.preferences = preferences;
        this.recordServiceCommunicator = new RecordServiceCommunicator(context);
        this.recordServiceCommunicator.setRecordServiceCommunicatorListener(this);
    }
//////////////////////////////////////////////////////////////////////////////////////
// listeners
/////////////////////////////////////////////////////////////////////////////////////

    public void addListener(RecordManagerListener listener) {
        if (recordManagerListeners.contains(listener)) {
          return;
        } // else

        recordManagerListeners.add(listener);
        // A problem detected before any listener was registered is reported to the first listener
        // added, and the detection flag is then reset so it is reported once.
        processPossibleBackgroundRecordingProblem();
    }

    public void removeListener(RecordManagerListener listener) {
        recordManagerListeners.remove(listener);
    }

    public void addRecordingStateListener(RecordingStateListener listener) {
        if (recordingStateListeners.contains(listener)) {
            return;
        } // else

        recordingStateListeners.add(listener);
    }

    public void removeRecordingStateListener(RecordingStateListener listener) {
            recordingStateListeners.remove(listener);
    }

//////////////////////////////////////////////////////////////////////////////////////
// About Current Recording State
/////////////////////////////////////////////////////////////////////////////////////

    public RecordingState getState() {
        return state;
    }

    private void setState(RecordingState state) {
        this.state = state;
        recordingStateListeners.performEach(listener -> listener.didUpdateRecordingState(this.state));
    }

//////////////////////////////////////////////////////////////////////////////////////
// Components
/////////////////////////////////////////////////////////////////////////////////////
    public RecordServiceCommunicator getRecordServiceCommunicator() {
        return recordServiceCommunicator;
    }

    public void setDashboardPanelManager(DashboardPanelManager manager) {
        panelManager.setDashboardPanelManager(manager);
        // A null manager detaches the panel, so only a real manager is refreshed.
        if (manager != null) {
            updateDashboard();
        }
    }

    public void addPathManager(RecordPathManager manager) {
        if (!pathManagers.contains(manager)) {
            setLineProperties(manager);
            pathManagers.add(manager);
            // A manager added mid-recording is told recording started and gets the tracks so far,
            // so its line matches managers added earlier.
            if (state == RecordingState.PAUSED || state == RecordingState.RECORDING) {
                manager.recordingDidStart();
                initializeTracks(manager);
            }
        }
    }

    public void removePathManager(RecordPathManager manager) {
        pathManagers.remove(manager);
    }

    private void initializeTracks(RecordPathManager manager) {
        // Copies finishedTracks and adds the live service track itself, when the service runs and
        // has one.
        RouteTracks tracks = new RouteTracks(finishedTracks);
        if (recordServiceCommunicator.isRecordServiceRunning()) {
            RouteTrack recordTrack = recordServiceCommunicator.getRouteTrack();
            if (recordTrack != null) {
                tracks.addTrack(recordTrack);
            }
        }
        manager.initialize(tracks, this.state);
    }

    private void setLineProperties(RecordPathManager manager) {
        manager.setLineColor(preferences.getRecordLineColor());
        manager.setLineWidth((int)preferences.getRecordLineWidth());
    }

    public void updatAllLineProperties() {
        pathManagers.performEach(this::setLineProperties);
    }

    public void applicationDidBecomeActive() {
    isApplicationActive = true;
        recordServiceCommunicator.applicationDidBecomeActive();
        // First activation: leftover record file 0 with no running service means an earlier
        // recording was interrupted, so tracks are recovered from disk.
        if (canAutomaticallyRestartRecording) {

            if ((new RecordDataIO(this.context)).existsRecordFile(0)) {
                if (!recordServiceCommunicator.isRecordServiceRunning()) {
                    recoverTracks();
                }
            }

        } else {
            // Later activations: if recording should be running but the service is not, the
            // service is started again and listeners are told about the background problem.
            if (state == RecordingState.RECORDING) {
                if (!recordServiceCommunicator.isRecordServiceRunning()) {
                    recordServiceCommunicator.start();
                    recordManagerListeners.performEach(RecordManagerListener::didDetectBackgroundRecordingProblem);
                }
            }
        }
        canAutomaticallyRestartRecording = false;
        // Only a running recording needs the minute timer; applicationDidBecomeInActive stops it.
        if (state == RecordingState.RECORDING) {
            updateDashboard();
            startTimer();
        }
    }

    public void applicationDidBecomeInActive() {
        isApplicationActive = false;
        stopTimer();
        recordServiceCommunicator.applicationDidBecomeInActive();
    }

    private void createTestRecordData(RecordDataIO recordDataIO) {
        for (int i=0; recordDataIO.existsRecordFile(i); ++i) {
            recordDataIO.removeRecordFileWithID(i);
        }
        recordDataIO.openRecordFileForWriting(0);

        recordDataIO.storeRouteItem(new RouteItem(new DBPoint(52.000000, 6.000000)));
        recordDataIO.storeRouteItem(new RouteItem(new DBPoint(52.000000, 6.100000)));
        recordDataIO.storeRouteItem(new RouteItem(new DBPoint(52.100000, 5.900000)));
        recordDataIO.storeRouteItem(new RouteItem(new DBPoint(52.300000, 5.800000)));
        recordDataIO.closeRecordFile();

        recordDataIO.openRecordFileForWriting(1);
        recordDataIO.storeRouteItem(new RouteItem(new DBPoint(51.900000, 6.100000)));
        recordDataIO.storeRouteItem(new RouteItem(new DBPoint(51.800000, 5.700000)));
        recordDataIO.storeRouteItem(new RouteItem(new DBPoint(51.700000, 5.800000)));
        recordDataIO.storeRouteItem(new RouteItem(new DBPoint(51.600000, 5.900000)));
        recordDataIO.closeRecordFile();

    }



    private void recoverTracks() {
        // The callback can fire later; restart() inside it still works because
        // applicationDidBecomeActive set isApplicationActive before calling here.
        isRestoringTracks = true;
        StoredTrackRecoverer trackRecoverer = new StoredTrackRecoverer(this.context);
        trackRecoverer.setListener(result -> {
            finishedTracks               = result.getRoute().getTracks();
            lengthOfFinishedTracks       = result.getRoute().getLength();
            // Route time is in seconds, so 12.3456 s becomes 12346 ms after rounding.
            timeOfFinishedTracksMillis   = Math.round(result.getRoute().getTime() * 1000.0);
            maxSpeedOfFinishedTracks     = result.getMaxSpeed();
            isRestoringTracks = false;

            pathManagers.performEach(RecordPathManager::recordingDidStart);

            // The stored pause flag decides whether the recovered recording comes back as PAUSED
            // or resumes running.
            if (preferences.getDidPauseRecording()) {
                pathManagers.performEach(this::initializeTracks);
                setState(RecordingState.PAUSED);
                updateDashboard();
            } else {
                restart();
            }
        });
        trackRecoverer.recover();
    }

    public void start() {
        TL.v(this, "START RECORDING");
        // reset deletes the record files and clears the totals, so a new recording never merges
        // with an earlier one.
        reset();
        pathManagers.performEach(RecordPathManager::recordingDidStart);
        restart();
    }

    public void restart() {
        // Does nothing while the application is inactive, leaving the state as it was.
        if (!isApplicationActive) return;
        setState(RecordingState.RECORDING);
        preferences.setDidPauseRecording(false);
        pathManagers.performEach(RecordPathManager::startTrack);
        // Opens a new timing segment; getTimeInMiliSeconds adds the time since here to
        // timeOfFinishedTracksMillis.
        startTime = (new Date()).getTime();
        startTimer();
        updateDashboard();
        recordServiceCommunicator.start();
    }

    public void pause() {
        // Read while state is still RECORDING so the running segment is included; after setState
        // the segment would no longer be counted.
        timeOfFinishedTracksMillis = getTimeInMiliSeconds();
        setState(RecordingState.PAUSED);
        finishRecording();
        preferences.setDidPauseRecording(true);
        panelManager.updateDashboardTime(Double.NaN);
    }

    public void stop() {
        timeOfFinishedTracksMillis = getTimeInMiliSeconds();
        setState(RecordingState.STOPPED);
        finishRecording();
        preferences.setDidPauseRecording(false);
        panelManager.updateDashboardLength(Double.NaN);
        panelManager.updateDashboardTime(Double.NaN);
        pathManagers.performEach(RecordPathManager::recordingDidFinish);
    }

    private void finishRecording() {
        stopTimer();
        // Speed and length are read while the live service track still runs, so both hold the
        // finished tracks plus the live track.
        maxSpeedOfFinishedTracks = getMaxSpeed();
        lengthOfFinishedTracks   = getLengthInKM();
        RouteTrack recorderTrack = recordServiceCommunicator.stopAndReturnTrack();
        // An empty or missing live track is dropped rather than stored as a finished track.
        if (recorderTrack != null && recorderTrack.isNotEmpty()) {
            finishedTracks.addTrack(recorderTrack);
        }

        pathManagers.performEach(RecordPathManager::finishTrack);

    }



    /**
     * Holds only finishedTracks, so a track still running in the service is left out.
     */
    public Route getRoute() {
        Route route = new Route();
        route.setTracks(finishedTracks);
        route.setMetadataTrackInfo();
        return route;
    }

    public RouteTracks getTracks() {
        RouteTracks tracks = new RouteTracks(finishedTracks);

        if (recordServiceCommunicator.isRecordServiceRunning()) {
            RouteTrack recordTrack = recordServiceCommunicator.getRouteTrack();
            if (recordTrack != null) {
                // Unlike initializeTracks, the live track is wrapped in a new RouteTrack built
                // from its points.
                tracks.addTrack(new RouteTrack(recordTrack.getTrackPoints(), false));
            }
        }
        return tracks;
    }

    public void reset() {
        finishedTracks = new RouteTracks();
        lengthOfFinishedTracks   = 0;
        timeOfFinishedTracksMillis    = 0;
        maxSpeedOfFinishedTracks = 0;
        cleanRecordDataFiles();
    }

    private void cleanRecordDataFiles() {
        RecordDataIO recordDataIO = new RecordDataIO(context);
        // Deletes files by ID from 0 upward and stops at the first ID with no file, so files after
        // a gap are not reached.
        for (int i=0; recordDataIO.existsRecordFile(i); ++i) {
            recordDataIO.removeRecordFileWithID(i);
        }
    }

//////////////////////////////////////////////////////////////////////////////////////
// The Timer
/////////////////////////////////////////////////////////////////////////////////////

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    private void startTimer() {
        stopTimer();
        long cumulativeTimeInMiliSeconds = getTimeInMiliSeconds();
        timer = new Timer();
        updateTimer();
        // Aligns ticks to whole minutes of recorded time: with 150000 ms already recorded, 150000
        // % 60000 = 30000, so the first tick comes after 30000 ms, at 180000 ms, then every 60000
        // ms.
        long initialTimeout = 60000 - cumulativeTimeInMiliSeconds%60000;
        // Timer threads are not reusable after cancel, which is why startTimer builds a new Timer
        // each time.
        timer.schedule(getNewTimerTask(), initialTimeout, 60000);
    }

    private void updateTimer() {
        // NaN is what the panel receives whenever no time should be shown.
        if (state == RecordingState.RECORDING) {
            panelManager.updateDashboardTime(getTimeInSeconds());
        } else {
            panelManager.updateDashboardTime(Double.NaN);
        }
    }

    private TimerTask getNewTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                handler.post(() -> updateTimer());
            }
        };
    }

//////////////////////////////////////////////////////////////////////////////////////
// RecordServiceCommunicatorListener
/////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void didUpdateTrack(DBPoint point) {
        // Each new service point refreshes the totals and extends every drawn line.
        updateDashboard();
        pathManagers.performEach(manager -> manager.addPoint(point));
    }

    @Override
    public void didConnectToRecordService() {
        updateTimer();
        updateDashboard();
        // After the connection the live track can be read, so managers are rebuilt with finished
        // plus live tracks.
        pathManagers.performEach(this::initializeTracks);
        processPossibleBackgroundRecordingProblem();

    }

    private void processPossibleBackgroundRecordingProblem() {
        if (recordServiceCommunicator.getHasDetectedRecordingProblem()) {
            recordManagerListeners.performEach(RecordManagerListener::didDetectBackgroundRecordingProblem);
            recordServiceCommunicator.resetBackgroundRecordingProblemDetection();
        }
    }

//////////////////////////////////////////////////////////////////////////////////////
// About recording
/////////////////////////////////////////////////////////////////////////////////////

    private void updateDashboard() {
        final double lengthInKM = getLengthInKM();
        final double maxSpeed  = getMaxSpeed();
        final double timeInSeconds = getTimeInSeconds();

        // Time shows only while recording; length and speeds also stay visible while paused and
        // clear only when stopped.
        if (state != RecordingState.RECORDING) {
            panelManager.updateDashboardTime(Double.NaN);
        } else {
            updateTimer();
        }

        if (state == RecordingState.STOPPED) {
            panelManager.updateDashboardLength(Double.NaN);
        } else {
            panelManager.updateDashboardLength(lengthInKM);
            panelManager.updateDashboardAverageSpeed(lengthInKM, timeInSeconds);
            panelManager.updateDashboardMaximumSpeed(maxSpeed);
        }
    }

    public double getTimeInSeconds() {
        return getTimeInMiliSeconds()/1000.0;
    }

    public long getTimeInMiliSeconds() {
        long milis = timeOfFinishedTracksMillis;
        if (state == RecordingState.RECORDING) {
            // Example: 120000 ms finished plus a segment started 45000 ms ago gives 165000 ms.
            milis += (new Date()).getTime() - startTime;
        }
        return milis;
    }

    public double getMaxSpeed() {
        // The higher of the finished-track maximum and the live service maximum.
        return Math.max(maxSpeedOfFinishedTracks, recordServiceCommunicator.getMaxSpeed());
    }

    public double getLengthInKM() {
        return lengthOfFinishedTracks + recordServiceCommunicator.getLengthInKM();
    }


}
