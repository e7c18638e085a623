package nl.teltevex.topogps.location.record;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;

public interface RecordServiceCommunicatorListener {
    /** A WGS point was added to the track being recorded. */
    void didUpdateTrack(DBPoint point);

    /** The record service runs and its track can be read. */
    void didConnectToRecordService();
}
