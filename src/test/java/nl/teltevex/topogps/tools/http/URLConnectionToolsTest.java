package nl.teltevex.topogps.tools.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Test;

import java.net.URL;

public class URLConnectionToolsTest {

    @After
    public void clear() {
        System.clearProperty(URLConnectionTools.EXAMPLE_HOSTS_REDIRECT);
    }

    /** Only ".example" hosts go to the stand-in, and only while the setting is there. */
    @Test
    public void redirectsOnlyPlaceholderHostsWhileSet() throws Exception {
        URL placeholder = new URL("https://www.mapapp.example/settings/mapUpdates_v7.plist?x=1");
        URL real = new URL("https://tiles-nl.topo-gps.com/a/b.png");
        assertSame(placeholder, URLConnectionTools.redirected(placeholder));

        System.setProperty(URLConnectionTools.EXAMPLE_HOSTS_REDIRECT, "http://127.0.0.1:8765");
        assertEquals("http://127.0.0.1:8765/www.mapapp.example/settings/mapUpdates_v7.plist?x=1",
                URLConnectionTools.redirected(placeholder).toString());
        assertSame(real, URLConnectionTools.redirected(real));
    }
}
