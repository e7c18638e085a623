package nl.teltevex.topogps.dataimpexp.importing;

import java.io.File;

/**
 * One file to import: where it lies, its size, its name (the entry path inside an archive) and
 * the extension that chooses the format.
 */
public class FileImportParameters {
    public final File dataPath;
    public final long size;
    public final String filename;
    public final String fileExtension;
    public SuggestedImportProperties suggestedImportProperties = null;

    public FileImportParameters(File dataPath, long size, String filename, String fileExtension) {
        this.dataPath = dataPath;
        this.size = size;
        this.filename = filename;
        this.fileExtension = fileExtension;
    }
}
