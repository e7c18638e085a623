package nl.teltevex.topogps.route;

import java.util.Objects;

import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.tools.FPair;

/**
 * Identifies a route shown on the map: its kind and LID. App layer routes also carry their unique
 * ID "appLayerRawValue,routeID".
 */
public class RouteIdentifier {
    public final RouteKind kind;
    public final int LID;
    public final String uniqueID;

    public RouteIdentifier(RouteKind kind, int LID, String uniqueID) {
        this.kind = kind;
        this.LID = LID;
        this.uniqueID = uniqueID;
    }

    /**
     * The app layer and route ID read from the unique ID, or null when it holds no valid pair.
     */
    public FPair<AppLayerID, Integer> extractIdentifiersOfAppLayerRoute() {
        if (uniqueID == null) return null;
        String[] elements = uniqueID.split(",");
        if (elements.length < 2) return null;
        try {
            AppLayerID appLayerID = AppLayerID.createWithRawValue(Integer.parseInt(elements[0]));
            if (appLayerID == null) return null;
            return new FPair<>(appLayerID, Integer.parseInt(elements[1]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RouteIdentifier that = (RouteIdentifier) o;
        return LID == that.LID && kind == that.kind;
    }

    @Override
    public int hashCode() {
        return Objects.hash(kind, LID);
    }
}
