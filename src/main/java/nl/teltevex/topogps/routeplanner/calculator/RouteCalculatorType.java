package nl.teltevex.topogps.routeplanner.calculator;

/**
 * The route calculators a map or transportation type can prefer.
 */
public enum RouteCalculatorType {
    NL_TOPO,
    GRAPHHOPPER,
    APP_LAYER;

    /**
     * Whether a failed plan may be retried with GraphHopper. Only the NL topo calculator falls back;
     * GraphHopper itself has nothing to fall back on, and a node network failure is reported so
     * the user can choose another way.
     */
    public boolean canReplanUsingGraphHopper() {
        return this == NL_TOPO;
    }
}
