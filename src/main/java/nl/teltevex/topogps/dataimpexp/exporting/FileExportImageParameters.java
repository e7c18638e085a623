package nl.teltevex.topogps.dataimpexp.exporting;

/**
 * Where the photos of exported waypoints go: into the archive next to the data that refers to
 * them, or as separate files (only their paths are collected).
 */
public class FileExportImageParameters {
    public boolean includeImagesInCompressedFile = false;
    public boolean includeImagesSeparately = false;
}
