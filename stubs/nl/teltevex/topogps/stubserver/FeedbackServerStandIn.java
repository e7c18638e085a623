package nl.teltevex.topogps.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the Dutch map-feedback service behind the placeholder host mapfeedback.nl.example,
 * served by MapServerStandIn for development and tests; not part of the app's work.
 *
 * POST /meldingen, multipart/form-data with the report JSON in the field "melding" and photos
 * under "files". It checks the request and registers the report:
 * - without an "apikey" header, or with an API-Version other than 1.1.0: 401 / 400;
 * - a report without "omschrijving" text or without a "locatie" point: 400
 *   {"reden": [reasons]};
 * - else 200 {"meldingsNummerVolledig": "MLD-<year>-<n>", "reden": []}, n counting from 1.
 */
public final class FeedbackServerStandIn {

    public static final String HOST = "mapfeedback.nl.example";

    private static int registered = 0;

    private FeedbackServerStandIn() {}

    public static boolean handles(String host) {
        return HOST.equals(host);
    }

    public static void handle(HttpExchange exchange, String path) throws IOException {
        if (!path.equals("/meldingen") || !"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 404, "{\"reden\":[\"not found\"]}");
            return;
        }
        String apiKey = exchange.getRequestHeaders().getFirst("apikey");
        if (apiKey == null || apiKey.isEmpty()) {
            send(exchange, 401, "{\"reden\":[\"apikey ontbreekt\"]}");
            return;
        }
        if (!"1.1.0".equals(exchange.getRequestHeaders().getFirst("API-Version"))) {
            send(exchange, 400, "{\"reden\":[\"API-Version niet ondersteund\"]}");
            return;
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=(\\S+)").matcher(contentType == null ? "" : contentType);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String melding = boundary.find() ? field(body, boundary.group(1), "melding") : null;
        List<String> reasons = new ArrayList<>();
        if (melding == null) {
            reasons.add("melding ontbreekt");
        } else {
            melding = new String(melding.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            if (!Pattern.compile("\"omschrijving\"\\s*:\\s*\"[^\"]*[^\"\\s][^\"]*\"").matcher(melding).find()) {
                reasons.add("omschrijving ontbreekt");
            }
            if (!Pattern.compile("\"locatie\"\\s*:\\s*\\{[^}]*\"type\"\\s*:\\s*\"Point\"").matcher(melding).find()) {
                reasons.add("locatie ontbreekt");
            }
        }
        if (!reasons.isEmpty()) {
            StringBuilder json = new StringBuilder("{\"reden\":[");
            for (int i = 0; i < reasons.size(); i++) {
                json.append(i > 0 ? "," : "").append('"').append(reasons.get(i)).append('"');
            }
            send(exchange, 400, json.append("]}").toString());
            return;
        }
        int number;
        synchronized (FeedbackServerStandIn.class) {
            number = ++registered;
        }
        send(exchange, 200, "{\"meldingsNummerVolledig\":\"MLD-" + java.time.Year.now() + "-" + number + "\",\"reden\":[]}");
    }

    /** The value of the form field name, or null. */
    private static String field(String body, String boundary, String name) {
        for (String part : body.split("--" + Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) continue;
            if (part.substring(0, end).contains("name=\"" + name + "\"")) {
                String value = part.substring(end + 4);
                return value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value;
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
