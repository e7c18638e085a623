/*
 * Immutable description of one import failure. It is built only through the five factories, each
 * of which sets the type and fills just the fields that type uses: line and column for a parse
 * error, a reason for a download error, and zero or null for the rest. getDescription turns it
 * into a localized message and picks the variant that includes the name whenever a non-empty name
 * is known.
 */
package nl.teltevex.topogps.dataimpexp.importing;

import android.content.res.Resources;

import java.io.IOException;
import java.net.URL;

import nl.teltevex.topo.gps.R;

/**
 * A problem met while importing, shown to the user through getDescription.
 */
public class FileImportError {

    public enum Type {
        READING,
        EMPTY_ARCHIVE,
        PARSE,
        NO_CONTENTS,
        DOWNLOAD
    }

    public final Type type;
    /** The file, archive or url concerned, or null when unknown. */
    public final String name;
    /**
     * Both position fields stay 0 for every type except PARSE.
     */
    public final int lineNumber;
    public final int columnNumber;
    /** For a download error, what went wrong. */
    public final String reason;

    private FileImportError(Type type, String name, int lineNumber, int columnNumber, String reason) {
        this.type = type;
        this.name = name;
        this.lineNumber = lineNumber;
        this.columnNumber = columnNumber;
        this.reason = reason;
    }

    public static FileImportError createReadingError(String name) {
        return new FileImportError(Type.READING, name, 0, 0, null);
    }

    public static FileImportError createEmptyArchiveError(String name) {
        return new FileImportError(Type.EMPTY_ARCHIVE, name, 0, 0, null);
    }

    public static FileImportError createParseError(String name, int lineNumber, int columnNumber) {
        return new FileImportError(Type.PARSE, name, lineNumber, columnNumber, null);
    }

    public static FileImportError createNoContentsError(String name) {
        return new FileImportError(Type.NO_CONTENTS, name, 0, 0, null);
    }

    public static FileImportError createDownloadError(URL url, IOException exception) {
        // Falls back to the exception's simple class name when it has no message, so a download
        // error always has a non-null reason; for example, an UnknownHostException without a
        // message gives "UnknownHostException".
        String reason = exception.getMessage() != null ? exception.getMessage() : exception.getClass().getSimpleName();
        // A null url gives a null name, which getDescription reports with the unnamed download
        // message.
        return new FileImportError(Type.DOWNLOAD, url != null ? url.toString() : null, 0, 0, reason);
    }

    public String getDescription(Resources resources) {
        boolean named = name != null && !name.isEmpty();
        switch (type) {
            case EMPTY_ARCHIVE:
                return named ? resources.getString(R.string.import_error_empty_archive_named, name) : resources.getString(R.string.import_error_empty_archive);
            case PARSE:
                return named ? resources.getString(R.string.import_error_parse_named, name, lineNumber, columnNumber) : resources.getString(R.string.import_error_parse, lineNumber, columnNumber);
            case NO_CONTENTS:
                return named ? resources.getString(R.string.import_error_no_contents_named, name) : resources.getString(R.string.import_error_no_contents);
            case DOWNLOAD:
                return named ? resources.getString(R.string.import_error_download_named, name, reason) : resources.getString(R.string.import_error_download, reason);
            case READING:
            // READING, and any type without a case of its own, falls through to the reading
            // message.
            default:
                return named ? resources.getString(R.string.import_error_reading_named, name) : resources.getString(R.string.import_error_reading);
        }
    }
}
