package nl.teltevex.topogps.purchase.MapAccess.managedaccess;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The managed-access profile as last fetched, kept in the JSON form it arrives in.
 */
public class ManagedAccessProfile {
    private final String json;

    public ManagedAccessProfile(JSONObject jsonObject) throws JSONException {
        this.json = jsonObject.toString();
    }

    public JSONObject getJSONObject() throws JSONException {
        return new JSONObject(json);
    }
}
