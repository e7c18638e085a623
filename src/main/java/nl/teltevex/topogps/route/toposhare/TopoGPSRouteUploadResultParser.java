/*
 * Turns the share server's response stream into a TopoGPSRouteUploadResult by reading it fully and
 * parsing it as UTF-8 JSON.
 */
package nl.teltevex.topogps.route.toposhare;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the share server's JSON answer: {"result": code, "uid": n, "password": "..."}; uid and
 * password are present only for a shared route.
 */
public class TopoGPSRouteUploadResultParser {

    public TopoGPSRouteUploadResult parseWithInputStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        // Reads until read returns a non-positive count; end of stream gives -1. The stream is not
        // closed here.
        while ((len = inputStream.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }
        try {
            JSONObject json = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            // "result" is required, so a missing code throws. "uid" defaults to 0 and "password"
            // to null when absent.
            return new TopoGPSRouteUploadResult(json.getInt("result"), json.optInt("uid", 0),
                    json.has("password") ? json.getString("password") : null);
        } catch (JSONException e) {
            // JSON errors are rethrown as IOException, so callers deal with one failure type.
            throw new IOException("Unreadable share server answer", e);
        }
    }
}
