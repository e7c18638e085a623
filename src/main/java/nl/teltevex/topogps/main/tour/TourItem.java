package nl.teltevex.topogps.main.tour;

import nl.teltevex.topogps.tools.functional.FList;

/**
 * One page of a tour: a title, lines of description and a preview.
 */
public class TourItem {

    public static class Description {
        public final String text;

        public Description(String text) {
            this.text = text;
        }
    }

    public final String title;
    public final FList<Description> descriptions;
    public final TourPreviewScreen previewScreen;

    public TourItem(String title, FList<Description> descriptions, TourPreviewScreen previewScreen) {
        this.title = title;
        this.descriptions = descriptions;
        this.previewScreen = previewScreen;
    }
}
