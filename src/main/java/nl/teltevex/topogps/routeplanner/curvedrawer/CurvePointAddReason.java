package nl.teltevex.topogps.routeplanner.curvedrawer;

/** Why a curve point was added: by the user (planned at once), by joining a route, or by cutting a track. */
public enum CurvePointAddReason {
    MANUAL,
    JOIN,
    INSERT_ALONG_CURVE
}
