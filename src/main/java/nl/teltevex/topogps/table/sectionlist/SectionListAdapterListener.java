package nl.teltevex.topogps.table.sectionlist;

import nl.teltevex.topogps.tools.functional.FList;

public interface SectionListAdapterListener<T> {
    void didSelectItem(T itemID);

    /**
     * @param items the identifiers of all items of the list, in order.
     */
    void didPressAccessoryButton(T itemID, FList<T> items);
}
