package nl.teltevex.topogps.dataimpexp.exporting;

/**
 * Why an export failed.
 */
public enum FileExportError {
    DATABASE_READ_ERROR,
    FILE_WRITE_ERROR,
    CANCELLED
}
