package nl.teltevex.topogps.purchase.store.mapfoldercontents;

import android.content.res.Resources;

import java.util.Locale;

import nl.teltevex.topogps.table.sectionlist.SectionListItem;
import nl.teltevex.topogps.table.sectionlist.TextualSectionListItem;

/**
 * One entry of a map folder: a map or a folder, with its title, priority (higher first) and the
 * folder it is listed in. The subtitle is set later (price or access).
 */
public class MapFolderItem {

    private final MapFolderItemID id;
    private final String title;
    private final int priority;
    private final MapFolderID folderID;
    private String subTitle = null;

    public MapFolderItem(MapFolderItemID id, String title, int priority, MapFolderID folderID) {
        this.id = id;
        this.title = title;
        this.priority = priority;
        this.folderID = folderID;
    }

    public MapFolderItemID getID() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getPriority() {
        return priority;
    }

    /** The folder this entry is listed in. */
    public MapFolderID getFolderID() {
        return folderID;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    /**
     * How well the title matches the query, ignoring case: 3 when the title starts with it, 2 when
     * a later word does, 1 when it occurs elsewhere, 0 when it does not occur.
     */
    public int matchScore(String searchQuery) {
        String query = searchQuery.trim().toLowerCase(Locale.ROOT);
        String text = title.toLowerCase(Locale.ROOT);
        if (query.isEmpty()) return 0;
        if (text.startsWith(query)) return 3;
        if (text.contains(" " + query) || text.contains("(" + query)) return 2;
        if (text.contains(query)) return 1;
        return 0;
    }

    /** A row with the title (the suffix appended to maps when given) and the subtitle. */
    public SectionListItem<MapFolderItemID> getSectionListItem(Resources resources, String existingMapLabelSuffix) {
        String rowTitle = title;
        if (existingMapLabelSuffix != null && id.refersToMap()) {
            rowTitle = title + existingMapLabelSuffix;
        }
        return new TextualSectionListItem<>(id, rowTitle, subTitle);
    }
}
