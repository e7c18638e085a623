package nl.teltevex.topogps.dataimpexp.exporting.ItemHandlers;

/**
 * A written file: its path in the export and the name of what it holds.
 */
public class FileReference {
    public final String path;
    public final String name;

    public FileReference(String path, String name) {
        this.path = path;
        this.name = name;
    }
}
