package nl.teltevex.topogps.main.tour;

import nl.teltevex.topogps.tools.functional.FList;

/**
 * Steps through the pages of a tour. The index stays within the pages (0 when there are none).
 */
public class TourPager {

    private final FList<TourItem> items;
    private int currentIndex = 0;

    public TourPager(FList<TourItem> items) {
        this.items = items;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /** An index outside the pages is clamped to the first or last page. */
    public void setCurrentIndex(int index) {
        currentIndex = Math.max(0, Math.min(index, items.size() - 1));
    }

    /** Null when the tour has no pages. */
    public TourItem getCurrentItem() {
        return items.getSafe(currentIndex);
    }

    public boolean hasNext() {
        return currentIndex < items.size() - 1;
    }

    public boolean hasPrevious() {
        return currentIndex > 0;
    }
}
