package nl.teltevex.topogps.crytpo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CryptoTest {

    @Test
    public void sha1GivesTheStandardHexDigest() {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Crypto.sha1("abc"));
        assertEquals("da39a3ee5e6b4b0d3255bfef95601890afd80709", Crypto.sha1WithBytes(new byte[0]));
    }

    @Test
    public void randomStringsHaveTheirLengthAndAlphabet() {
        assertTrue(Crypto.randomLowerCaseStringOfLength(20).matches("[a-z0-9]{20}"));
        assertTrue(Crypto.randomStringOfLength(10).matches("[A-Za-z0-9]{10}"));
    }

    @Test
    public void tileNamesAreStableLieInTheirDirectoryAndDependOnKeyAndTile() {
        FilenameEncoder encoder = new FilenameEncoder("KEY_PLACEHOLDER", "SALT_PLACEHOLDER");
        String file = encoder.encodeTileFile(12, 2101, 1345, "jpg");

        assertEquals(file, new FilenameEncoder("KEY_PLACEHOLDER", "SALT_PLACEHOLDER").encodeTileFile(12, 2101, 1345, "jpg"));
        assertTrue(file.startsWith(encoder.encodeTileDirectory(12, 2101, 1345) + "/"));
        assertTrue(file.endsWith(".jpg"));
        assertNotEquals(file, encoder.encodeTileFile(12, 1345, 2101, "jpg"));
        assertNotEquals(file, new FilenameEncoder("OTHER_KEY", "SALT_PLACEHOLDER").encodeTileFile(12, 2101, 1345, "jpg"));
    }
}
