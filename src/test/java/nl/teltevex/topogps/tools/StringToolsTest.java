package nl.teltevex.topogps.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringToolsTest {

    @Test
    public void pathsOfZipEntriesSplitIntoFolderTitleAndExtension() {
        String entry = "trips/2020/Route.GPX";
        assertEquals("Route.GPX", StringTools.lastPathComponent(entry));
        assertEquals("Route", StringTools.stripExtension(StringTools.lastPathComponent(entry)));
        assertEquals("gpx", StringTools.getLowercasedExtension(entry));
        assertArrayEquals(new String[]{"trips", "2020", "Route.GPX"}, StringTools.splitPathIntoComponents(entry));
        assertEquals("trips/2020", StringTools.trimStringByString("trips/2020/", "/"));
    }

    @Test
    public void namesWithoutExtensionGiveNullAndStayWhole() {
        assertNull(StringTools.getExtension("folder.v2/README"));
        assertNull(StringTools.getExtension(".hidden"));
        assertNull(StringTools.getExtension("name."));
        assertEquals("folder.v2/README", StringTools.stripExtension("folder.v2/README"));
    }

    @Test
    public void onlyRunsOfDigitsAreIntegers() {
        assertTrue(StringTools.isInteger("007"));
        assertFalse(StringTools.isInteger("-3"));
        assertFalse(StringTools.isInteger("4a"));
        assertFalse(StringTools.isInteger(""));
        assertFalse(StringTools.isInteger(null));
    }

    @Test
    public void trimRemovesTheGivenCharactersAtBothEndsOnly() {
        assertEquals("a b", StringTools.trimStringWithCharactersInString("\n  a b \n", "\n "));
    }
}
