package nl.teltevex.topogps.misc;

/**
 * Job ids of the JobIntentServices; each service needs its own, fixed id.
 */
public enum JobIntentServiceJobID {
    MAP_UPDATE_SERVICE(1001),
    COMPLETE_MAP_UPDATE_SERIVCE(1002),
    DATA_IMPORT_SERVICE(1003),
    TILE_CACHE_UPDATE_SERVICE(1004);

    private final int jobID;

    JobIntentServiceJobID(int jobID) {
        this.jobID = jobID;
    }

    public int getJobID() {
        return jobID;
    }
}
