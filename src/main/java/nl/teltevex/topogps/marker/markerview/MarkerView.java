package nl.teltevex.topogps.marker.markerview;

/** A view that shows one marker; MarkerViewManager keeps them and hides them below their minimum scale. */
public interface MarkerView {
    int getMarkerManagerID();
    void setMinimumScale(double scale);
    double getMinimumScale();
}
