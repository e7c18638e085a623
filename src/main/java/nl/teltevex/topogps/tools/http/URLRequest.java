package nl.teltevex.topogps.tools.http;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/**
 * A GET request for a URL; the answer is read as bytes or as a JSON object. An HTTP status of 400
 * or more is an IOException.
 */
public class URLRequest {

    private final URL url;

    public URLRequest(URL url) {
        this.url = url;
    }

    public byte[] performAndGetBytes() throws IOException {
        URLConnection connection = URLConnectionTools.openConnection(url);
        try {
            if (connection instanceof HttpURLConnection) {
                int status = ((HttpURLConnection) connection).getResponseCode();
                if (status >= 400) throw new IOException("HTTP " + status + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[16384];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                return out.toByteArray();
            }
        } finally {
            URLConnectionTools.disconnect(connection);
        }
    }

    public JSONObject performAndGetJSONObject() throws IOException, JSONException {
        return new JSONObject(new String(performAndGetBytes(), StandardCharsets.UTF_8));
    }
}
