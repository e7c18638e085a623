package nl.teltevex.topogps.table.sectionlist;

/**
 * One entry of a sectioned list: a header, or an item standing for an identifier of type T.
 */
public abstract class SectionListItem<T> {

    public abstract boolean isHeader();

    /**
     * @return the identifier the item stands for; null for a header.
     */
    public abstract T getID();
}
