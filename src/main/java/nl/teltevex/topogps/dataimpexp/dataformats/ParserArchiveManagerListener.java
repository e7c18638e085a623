package nl.teltevex.topogps.dataimpexp.dataformats;

/**
 * Told by a parser about a file of the same archive that the parsed file links to (a KML
 * NetworkLink). The listener imports it after the linking file is done.
 */
public interface ParserArchiveManagerListener {
    void parserDidFoundLinkToOtherFilesInArchive(String path, String contents);
}
