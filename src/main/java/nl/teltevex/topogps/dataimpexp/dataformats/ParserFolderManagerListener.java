package nl.teltevex.topogps.dataimpexp.dataformats;

/**
 * Told by a parser when the file opens or closes a folder; items read in between belong to it.
 */
public interface ParserFolderManagerListener {
    void parserDidPushFolder(String name, String description);

    void parserDidPopFolder();
}
