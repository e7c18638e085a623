/*
 * The three states a recording can be in.
 */
package nl.teltevex.topogps.location.record;

public enum RecordingState {
    STOPPED,
    /**
     * Only in this state does the last drawn segment stay open for new points.
     */
    RECORDING,
    PAUSED
}
