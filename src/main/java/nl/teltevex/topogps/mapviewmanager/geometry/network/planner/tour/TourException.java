package nl.teltevex.topogps.mapviewmanager.geometry.network.planner.tour;

/** A round trip that could not be generated: cancelled by a newer request, or no route found. */
public class TourException extends Exception {

    public enum TourExceptionType {
        CANCELLED,
        NO_ROUTE_FOUND
    }

    private final TourExceptionType type;

    public TourException(TourExceptionType type) {
        super(type.name());
        this.type = type;
    }

    public TourExceptionType getType() {
        return type;
    }
}
