package nl.teltevex.topogps.folder.filterlistactivity;

import nl.teltevex.topogps.database.newfolder.Folder;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * The result of one fetch of a folder list: the rows, and the path from the top to the folder
 * shown (null when the list is not a folder, or when the folder no longer exists).
 */
public class FilterListItems {
    public final FList<FilterListItem> items;
    public final FList<Folder> folderTreePath;

    public FilterListItems(FList<FilterListItem> items, FList<Folder> folderTreePath) {
        this.items = items != null ? items : new FList<>();
        this.folderTreePath = folderTreePath;
    }
}
