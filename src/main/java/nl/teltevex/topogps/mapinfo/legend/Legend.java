package nl.teltevex.topogps.mapinfo.legend;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * A map legend: sections with a title, each holding rows of a symbol and a label. Subclasses add
 * them in their constructor. A label is made from string resources, through a format when one is
 * given and else joined with ", ". A row may also carry the map's own (official) wording, shown
 * when the device language is not one of languageCodesForOfficialTranslations. The three numbers
 * of a section or row are the symbol width, the text width and the row height in points.
 */
public class Legend {

    public static class Item {
        public final int    symbolResourceID;
        public final int[]  stringResourceIDs;
        public final String format;
        public final String officialLabel;
        public final int    symbolWidth;
        public final int    textWidth;
        public final int    rowHeight;

        Item(int symbolResourceID, int[] stringResourceIDs, String format, String officialLabel, int symbolWidth, int textWidth, int rowHeight) {
            this.symbolResourceID  = symbolResourceID;
            this.stringResourceIDs = stringResourceIDs;
            this.format            = format;
            this.officialLabel     = officialLabel;
            this.symbolWidth       = symbolWidth;
            this.textWidth         = textWidth;
            this.rowHeight         = rowHeight;
        }

        /** The label in the device language; strings beyond the format's placeholders are left out. */
        public String getLabel(Resources resources) {
            String[] strings = new String[stringResourceIDs.length];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = resources.getString(stringResourceIDs[i]);
            }
            if (format == null) return String.join(", ", strings);
            return String.format(format, (Object[]) strings);
        }
    }

    public static class Section {
        public final int titleResourceID;
        public final int symbolWidth;
        public final int textWidth;
        public final int rowHeight;
        public final ArrayList<Item> items = new ArrayList<>();

        Section(int titleResourceID, int symbolWidth, int textWidth, int rowHeight) {
            this.titleResourceID = titleResourceID;
            this.symbolWidth     = symbolWidth;
            this.textWidth       = textWidth;
            this.rowHeight       = rowHeight;
        }
    }

    protected final ArrayList<LanguageCode> languageCodesForOfficialTranslations = new ArrayList<>();
    private final ArrayList<Section> sections = new ArrayList<>();

    public List<Section> getSections() {
        return sections;
    }

    /** Whether rows show their official wording beside the translated label. */
    public boolean showsOfficialLabels() {
        return !languageCodesForOfficialTranslations.contains(LanguageCode.deviceLanguageCode());
    }

    protected void addSection(int titleResourceID, int symbolWidth, int textWidth, int rowHeight) {
        sections.add(new Section(titleResourceID, symbolWidth, textWidth, rowHeight));
    }

    /** Adds a row to the last section added. */
    protected void addItem(int symbolResourceID, int[] stringResourceIDs, String format, String officialLabel, int symbolWidth, int textWidth, int rowHeight) {
        sections.get(sections.size() - 1).items.add(new Item(symbolResourceID, stringResourceIDs, format, officialLabel, symbolWidth, textWidth, rowHeight));
    }

    protected void addItem(int symbolResourceID, int stringResourceID, String format, String officialLabel, int symbolWidth, int textWidth, int rowHeight) {
        addItem(symbolResourceID, new int[]{stringResourceID}, format, officialLabel, symbolWidth, textWidth, rowHeight);
    }

    protected void addItem(int symbolResourceID, int[] stringResourceIDs, String officialLabel, int symbolWidth, int textWidth, int rowHeight) {
        addItem(symbolResourceID, stringResourceIDs, null, officialLabel, symbolWidth, textWidth, rowHeight);
    }

    protected void addItem(int symbolResourceID, int stringResourceID, String officialLabel, int symbolWidth, int textWidth, int rowHeight) {
        addItem(symbolResourceID, new int[]{stringResourceID}, null, officialLabel, symbolWidth, textWidth, rowHeight);
    }

    protected void addItem(int symbolResourceID, int[] stringResourceIDs, int symbolWidth, int textWidth, int rowHeight) {
        addItem(symbolResourceID, stringResourceIDs, null, null, symbolWidth, textWidth, rowHeight);
    }

    protected void addItem(int symbolResourceID, int stringResourceID, int symbolWidth, int textWidth, int rowHeight) {
        addItem(symbolResourceID, new int[]{stringResourceID}, null, null, symbolWidth, textWidth, rowHeight);
    }
}
