/*
 * Converts one geocoder Address into a Waypoint in a single static pass. Addresses without a valid
 * WGS position are rejected first. firstNonEmpty then picks the title, the remaining address
 * fields are copied onto the waypoint, and the address lines are joined into one string. No state
 * is kept between calls.
 */
package nl.teltevex.topogps.positionsearch;

import android.location.Address;

import java.util.ArrayList;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * Turns a geocoder Address into a waypoint: its position, a title (feature name, else street with
 * number, else locality) and the address fields. The address lines are joined with the "$@" marker
 * that Waypoint.getFormattedAddressWithSeparator replaces.
 */
public class AddressProcessor {

    /** Null without a valid position or any usable title. */
    public static Waypoint getWaypoint(Address address) {
        // Both coordinates must be present; getLatitude and getLongitude are only read after this
        // check.
        if (address == null || !address.hasLatitude() || !address.hasLongitude()) {
            return null;
        }
        // x carries the latitude and y the longitude.
        DBPoint wgs = new DBPoint(address.getLatitude(), address.getLongitude());
        if (!WGSPoint.isValid(wgs)) {
            return null;
        }
        String street = address.getThoroughfare();
        // The house number is appended only when a street exists, so "Main St" with "12" gives
        // "Main St 12". A number without a street is dropped.
        if (street != null && address.getSubThoroughfare() != null) {
            street = street + " " + address.getSubThoroughfare();
        }
        // Whitespace-only values are skipped. A null result means nothing can serve as a title, so
        // the whole address is discarded.
        String title = firstNonEmpty(address.getFeatureName(), street, address.getLocality(), address.getSubAdminArea(), address.getAdminArea());
        if (title == null) {
            return null;
        }
        Waypoint waypoint = new Waypoint(wgs, title);
        waypoint.setStreet(street);
        waypoint.setTown(address.getLocality());
        waypoint.setState(address.getAdminArea());
        waypoint.setCountry(address.getCountryName());
        waypoint.setCountryCode(address.getCountryCode());
        waypoint.setPhoneNumber(address.getPhone());
        waypoint.setURL(address.getUrl());
        ArrayList<String> lines = new ArrayList<>();
        // getMaxAddressLineIndex is -1 when the Address has no lines, so the loop then runs zero
        // times.
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            String line = address.getAddressLine(i);
            if (line != null && !line.isEmpty()) {
                lines.add(line);
            }
        }
        // Fallback when the geocoder gives no usable lines: the street, then the postal code with
        // the locality. For example "1234" and "Town" give "1234 Town"; without a postal code the
        // locality stands alone.
        if (lines.isEmpty()) {
            String town = address.getPostalCode() != null && address.getLocality() != null ? address.getPostalCode() + " " + address.getLocality() : address.getLocality();
            if (street != null) lines.add(street);
            if (town != null) lines.add(town);
        }
        // With no lines at all, the address string is left unset rather than set to an empty
        // string.
        if (!lines.isEmpty()) {
            waypoint.setAddressString(String.join("$@", lines));
        }
        return waypoint;
    }

    /**
     * Returns the first value whose trimmed form is non-empty, untrimmed, or null when every value
     * is null or blank.
     */
    private static String firstNonEmpty(String... values) {
        for (String value : values) {
            if (value != null && !value.trim().isEmpty()) {
                return value;
            }
        }
        return null;
    }
}
