package nl.teltevex.topogps.dataimpexp.importing;

import nl.teltevex.topogps.tools.functional.FList;

/**
 * A file of the archive that an imported file links to, with the folder tree that was open at
 * the link: the linked file's items go into that folder.
 */
public class FileInArchiveReference {
    public final String path;
    public final String name;
    public FList<String> folderTree = new FList<>();

    public FileInArchiveReference(String path, String name) {
        this.path = path;
        this.name = name;
    }
}
