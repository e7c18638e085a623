package nl.teltevex.topogps.tools.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Opens and closes URL connections.
 *
 * Most outside servers of this app stand behind placeholder hosts ending in ".example"; some maps
 * name real tile hosts. When the system property {@link #EXAMPLE_HOSTS_REDIRECT} holds a base URL
 * (e.g. http://127.0.0.1:8765, the stand-in server of stubs/), requests to every host but this
 * machine's go to BASE/HOST/PATH instead. This also
 * covers URLs that the code opens itself (url.openConnection()), through a URL handler installed
 * once while the property is set (at the app's start, or at first use). Without the property
 * every URL is used unchanged.
 */
public final class URLConnectionTools {

    public static final String EXAMPLE_HOSTS_REDIRECT = "topogps.example.redirect";

    private static final int TIMEOUT_MS = 15000;

    private static boolean handlerInstalled = false;

    static {
        installRedirectIfSet();
    }

    private URLConnectionTools() {}

    public static URLConnection openConnection(URL url) throws IOException {
        installRedirectIfSet();
        URLConnection connection = redirected(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }

    public static void disconnect(URLConnection connection) {
        if (connection instanceof HttpURLConnection) {
            ((HttpURLConnection) connection).disconnect();
        }
    }

    /** The URL to use: the stand-in's for an outside host while the property is set, else url itself. */
    static URL redirected(URL url) throws MalformedURLException {
        String base = System.getProperty(EXAMPLE_HOSTS_REDIRECT);
        String host = url.getHost();
        if (base == null || host == null || host.isEmpty() || host.equals("localhost") || host.startsWith("127.")
                || host.equals("[::1]") || host.equals(new URL(base).getHost())) return url;
        return new URL(base + "/" + host + url.getFile());
    }

    public static synchronized void installRedirectIfSet() {
        if (handlerInstalled || System.getProperty(EXAMPLE_HOSTS_REDIRECT) == null) return;
        handlerInstalled = true;
        try {
            // URLs made before the factory keep the default handlers; new URLs made with one of them
            // as context inherit it.
            final URL http = new URL("http://localhost/");
            final URL https = new URL("https://localhost/");
            URL.setURLStreamHandlerFactory(protocol -> {
                if ("http".equals(protocol)) return new RedirectingHandler(http, 80);
                if ("https".equals(protocol)) return new RedirectingHandler(https, 443);
                return null;
            });
        } catch (Error | MalformedURLException alreadyInstalled) {
            // A factory can be set once per process; one set before reads the property too.
        }
    }

    private static final class RedirectingHandler extends URLStreamHandler {
        private final URL defaultContext;
        private final int defaultPort;

        RedirectingHandler(URL defaultContext, int defaultPort) {
            this.defaultContext = defaultContext;
            this.defaultPort = defaultPort;
        }

        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            URL target = redirected(u);
            if (target != u) return target.openConnection();
            return new URL(defaultContext, u.toExternalForm()).openConnection();
        }

        @Override
        protected int getDefaultPort() {
            return defaultPort;
        }
    }
}
