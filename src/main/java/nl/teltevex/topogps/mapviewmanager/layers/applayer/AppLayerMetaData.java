package nl.teltevex.topogps.mapviewmanager.layers.applayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Metadata of an app layer's data set, kept in the JSON form the layer server gives, once for the
 * installed data and once for the server's latest data.
 */
public class AppLayerMetaData {
    private final String json;

    /**
     * Throws JSONException when the object cannot be written out.
     */
    public AppLayerMetaData(JSONObject jsonObject) throws JSONException {
        this.json = jsonObject.toString();
    }

    public JSONObject createJSON() throws JSONException {
        return new JSONObject(json);
    }
}
