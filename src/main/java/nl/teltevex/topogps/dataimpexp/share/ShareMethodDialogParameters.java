package nl.teltevex.topogps.dataimpexp.share;

import java.util.HashSet;

import nl.teltevex.topogps.dataimpexp.exporting.FileExportParameters;

/**
 * What the share-method dialog starts with.
 */
public class ShareMethodDialogParameters {
    public HashSet<ExportedItemType> exportedItemTypes = new HashSet<>();
    public ShareMethod initialShareMethod = new ShareMethod();
    public FileExportParameters exportParameters = new FileExportParameters();
    public boolean hasPhotos = true;
    /** Several loose geodata files cannot be opened in one viewer, so View is then not offered. */
    public boolean isExpectedMultipleUncompressedGeodataFiles = false;
}
