package nl.teltevex.topogps.dataimpexp.exporting;

/**
 * An export that could not finish, with the reason.
 */
public class FileExportException extends Exception {

    private final FileExportError error;

    public FileExportException(FileExportError error) {
        super(error.name());
        this.error = error;
    }
}
