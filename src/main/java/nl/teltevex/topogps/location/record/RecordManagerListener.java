package nl.teltevex.topogps.location.record;

public interface RecordManagerListener {
    /** Recording stopped or stalled in the background, e.g. through the system's battery saving. */
    void didDetectBackgroundRecordingProblem();
}
