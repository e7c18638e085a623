package nl.teltevex.topogps.routeplanner.curvedrawer;

/** Why a curve point moved: by the user, or by the planner snapping it to a calculated track. */
public enum CurvePointMoveReason {
    MANUAL,
    PLANNER
}
