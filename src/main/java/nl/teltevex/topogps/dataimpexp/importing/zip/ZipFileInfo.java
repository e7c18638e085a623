package nl.teltevex.topogps.dataimpexp.importing.zip;

/**
 * What ZipFileImporter.readInfo found in an archive.
 */
public class ZipFileInfo {

    public enum ArchiveType {
        /** Every data file is imported, with the folder tree of its entry path. */
        NORMAL,
        /** A KMZ: doc.kml at the root is the only file read directly. */
        KMZ
    }

    public final ArchiveType archiveType;
    public final int numberOfAcceptableGeodataFiles;

    public ZipFileInfo(ArchiveType archiveType, int numberOfAcceptableGeodataFiles) {
        this.archiveType = archiveType;
        this.numberOfAcceptableGeodataFiles = numberOfAcceptableGeodataFiles;
    }
}
