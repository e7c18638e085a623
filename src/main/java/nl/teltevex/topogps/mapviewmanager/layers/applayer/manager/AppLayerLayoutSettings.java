package nl.teltevex.topogps.mapviewmanager.layers.applayer.manager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How a loaded app layer is laid out. It has no adjustable part yet, so every layer uses the
 * default layout; it is stored per layer as a JSON object.
 */
public class AppLayerLayoutSettings {

    public AppLayerLayoutSettings() {
    }

    public static AppLayerLayoutSettings createFromJSON(JSONObject jsonObject) throws JSONException {
        return new AppLayerLayoutSettings();
    }

    public JSONObject toJSON() throws JSONException {
        return new JSONObject();
    }
}
