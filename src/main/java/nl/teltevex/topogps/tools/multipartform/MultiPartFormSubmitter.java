package nl.teltevex.topogps.tools.multipartform;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import nl.teltevex.topogps.crytpo.Crypto;
import nl.teltevex.topogps.tools.StreamTools;
import nl.teltevex.topogps.tools.functional.FMap;
import nl.teltevex.topogps.tools.http.URLConnectionTools;

/**
 * Posts a multipart/form-data request (RFC 7578) and returns the response body.
 */
public class MultiPartFormSubmitter {

    /**
     * Posts formData to url with the given extra headers. boundary separates the parts; null gives
     * a random one. The body of the response is returned also for an HTTP error status, as servers
     * tell there why a form was refused.
     */
    public static String submit(String url, FMap<String, String> headers, MultiPartFormData formData, String boundary) throws IOException {
        if (boundary == null) boundary = "----TopoGPSFormBoundary" + Crypto.randomStringOfLength(16);
        byte[] body = createBody(formData, boundary);

        HttpURLConnection connection = (HttpURLConnection) URLConnectionTools.openConnection(new URL(url));
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) return "";
            try {
                return StreamTools.readUTF8String(in);
            } finally {
                StreamTools.closeSafe(in);
            }
        } finally {
            connection.disconnect();
        }
    }

    static byte[] createBody(MultiPartFormData formData, String boundary) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Map.Entry<String, String> parameter : formData.parameters.entrySet()) {
            write(body, "--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + parameter.getKey() + "\"\r\n"
                    + "Content-Type: text/plain; charset=UTF-8\r\n\r\n");
            write(body, parameter.getValue());
            write(body, "\r\n");
        }
        int index = 0;
        for (MultiPartFormFileData file : formData.fileData) {
            String filename = file.filename != null ? file.filename : "file" + index;
            write(body, "--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + formData.fileKey + "\"; filename=\"" + filename + "\"\r\n"
                    + "Content-Type: " + file.mimeType + "\r\n\r\n");
            body.write(file.data);
            write(body, "\r\n");
            index++;
        }
        write(body, "--" + boundary + "--\r\n");
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.UTF_8));
    }
}
