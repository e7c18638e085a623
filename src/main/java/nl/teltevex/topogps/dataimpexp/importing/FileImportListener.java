package nl.teltevex.topogps.dataimpexp.importing;

import nl.teltevex.topogps.mapviewmanager.mapelement.MapItem;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Receives the results of a FileImportTask.
 */
public interface FileImportListener {
    /** Items just stored, each time a parser handed some over. */
    void didImportMapItems(FList<MapItem> mapItems);

    /** Once at the end of each import, with the errors met (possibly none). */
    void didFinishImporting(FList<FileImportError> errors);
}
