package nl.teltevex.topogps.main.tour;

/**
 * What a tour page previews: the live main screen, the map legend, the map selector or the tour
 * generator.
 */
public enum TourPreviewScreenType {
    MAIN, LEGEND, MAPS, TOUR_GENERATOR
}
