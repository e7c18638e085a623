package nl.teltevex.topogps.dataimpexp.dataformats.xml;

/**
 * Thrown when a well-formed XML file has another root element than the parser reads.
 */
public class InvalidXMLRootElementException extends Exception {
    public InvalidXMLRootElementException(String expectedRootName, String foundRootName) {
        super("Expected root element <" + expectedRootName + "> but found <" + foundRootName + ">");
    }
}
