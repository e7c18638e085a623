package nl.teltevex.topogps.routeplanner.activity;

import nl.teltevex.topogps.routeplanner.transportation.TransportationMethod;

/** How the route plan screen starts and what it does with the main map. */
public class RoutePlanActivityParameters {
    /** The planned route is shown on the main map when the screen closes. */
    public boolean updateParentMapViewManager = false;
    public TransportationMethod initialTransportationMethod = null;
    /** The plan starts from the main map's planner (its states) and map. */
    public boolean copyParentMapViewManagerContents = false;
    public boolean canCopyMainWaypoints = false;
    public boolean zoomToInitialState = true;
    public boolean resetMainRoutePlannerAfterSaving = false;
}
