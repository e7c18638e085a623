/*
 * Implements SectionListItem with text. The public constructor makes an item with an identifier,
 * while createHeader makes a header whose ID and subtitle are null, and isHeader tells the two
 * apart. Every field is final, so an entry never changes after it is built.
 */
package nl.teltevex.topogps.table.sectionlist;

/**
 * A header or item shown as text: a title and an optional subtitle.
 */
public class TextualSectionListItem<T> extends SectionListItem<T> {
    private final T ID;
    private final String title;
    private final String subTitle;
    private final boolean header;

    public TextualSectionListItem(T ID, String title, String subTitle) {
        this(ID, title, subTitle, false);
    }

    private TextualSectionListItem(T ID, String title, String subTitle, boolean header) {
        this.ID = ID;
        this.title = title;
        this.subTitle = subTitle;
        this.header = header;
    }

    public static <T> TextualSectionListItem<T> createHeader(String title) {
        return new TextualSectionListItem<>(null, title, null, true);
    }

    @Override
    public boolean isHeader() {
        return header;
    }

    @Override
    public T getID() {
        return ID;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }
}
