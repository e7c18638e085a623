package nl.teltevex.topogps.waypoint.style;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How a waypoint marker looks: a shape type, a size in points, an optional symbol and inscription,
 * and ARGB stroke and fill colours.
 */
public class WaypointIcon {
    public final String type;
    public final double size;
    public final String symbol;
    public final int strokeColor;
    public final int fillColor;
    public final String inscription;

    public WaypointIcon(String type, double size, String symbol, int strokeColor, int fillColor, String inscription) {
        this.type = type;
        this.size = size;
        this.symbol = symbol;
        this.strokeColor = strokeColor;
        this.fillColor = fillColor;
        this.inscription = inscription;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", type);
        json.put("size", size);
        json.putOpt("symbol", symbol);
        json.put("strokeColor", strokeColor);
        json.put("fillColor", fillColor);
        json.putOpt("inscription", inscription);
        return json;
    }

    /**
     * Throws JSONException when type, size or a colour is missing.
     */
    public static WaypointIcon createFromJSON(JSONObject json) throws JSONException {
        return new WaypointIcon(json.getString("type"), json.getDouble("size"),
                json.optString("symbol", null), json.getInt("strokeColor"), json.getInt("fillColor"),
                json.optString("inscription", null));
    }

    /** The marker look of this icon (shape by type, colours, size and inscription). */
    public nl.teltevex.topogps.marker.MarkerIcon createMarkerIcon() {
        nl.teltevex.topogps.marker.MarkerIcon icon = new nl.teltevex.topogps.marker.MarkerIcon();
        icon.kind = new nl.teltevex.topogps.marker.MarkerIconKind(nl.teltevex.topogps.marker.MarkerIconType.ELLIPSE);
        try {
            icon.kind = new nl.teltevex.topogps.marker.MarkerIconKind(nl.teltevex.topogps.marker.MarkerIconType.valueOf(type.toUpperCase(java.util.Locale.US)));
        } catch (RuntimeException e) {
            // unknown icon type: keep the ellipse
        }
        icon.kind.label = inscription;
        icon.label = inscription;
        icon.fillColor = fillColor;
        icon.strokeColor = strokeColor;
        icon.width = (float) size;
        icon.height = (float) size;
        return icon;
    }
}
