/*
 * Receives location fixes together with their geoid height.
 */
package nl.teltevex.topogps.location;

public interface ExtendedLocationListener {
    void onLocationChanged(ExtendedLocation extendedLocation);
}
