package nl.teltevex.topogps.route;

/**
 * How a route is shown: reversed direction means the tracks are followed from finish to start.
 */
public class RouteSettings {
    private boolean reverseDirection = false;

    public boolean getReverseDirection() {
        return reverseDirection;
    }

    public void setReverseDirection(boolean reverseDirection) {
        this.reverseDirection = reverseDirection;
    }
}
