package nl.teltevex.topogps.database.newfolder;

import nl.teltevex.topogps.tools.functional.FList;

/**
 * The outcome of removing several items: the LIDs that were removed and the folders that were
 * kept because they were not empty.
 */
public class FolderDatabaseRemoveResult {
    public final FList<Integer> removedLIDs = new FList<>();
    public final FList<Folder> failedFolders = new FList<>();
}
