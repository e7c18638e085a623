package nl.teltevex.topogps.route.track;

import android.content.Context;
import android.location.Address;

import java.util.Locale;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.positionsearch.ReverseGeocoder;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.tools.ObjectListener;
import nl.teltevex.topogps.tools.StringTools;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Suggests a route title from reverse-geocoded addresses and reports it through the listener.
 * Nothing is reported when no title can be formed.
 */
public class RouteTracksTitleSuggestor {

    private final Context context;
    private ObjectListener<String> listener = null;

    public RouteTracksTitleSuggestor(Context context) {
        this.context = context;
    }

    public void setListener(ObjectListener<String> listener) {
        this.listener = listener;
    }

    /**
     * Loops are named from points along the track, and other routes from their start and finish.
     * If either position is missing, no request is made and no callback fires.
     */
    public void fetchSuggestedTitle(final RouteTracks routeTracks) {

        if (routeTracks.isLoop()) {
            makeSuggestedTitleForLoop(routeTracks);
        } else {

            DBPoint startPosition = routeTracks.getStartPositionWGS();
            DBPoint finishPosition = routeTracks.getFinishPositionWGS();

            if (startPosition != null && finishPosition != null) {
                makeSuggestedTitle(startPosition, finishPosition);
            }

        }
    }

    /**
     * Make a suggested title based on the start- and finish positions.
     *
     * @param startPosition  Start position of the first track.
     * @param finishPosition Finish position of the last track.
     */
    private void makeSuggestedTitle(DBPoint startPosition, DBPoint finishPosition) {

        final ReverseGeocoder reverseGeocoder = new ReverseGeocoder(context);
        // The listener field is read inside the callback, so the listener set when the result
        // arrives receives the title, not the one set when the request started.
        reverseGeocoder.reverseGeocode(new FList<>(new DBPoint[]{startPosition, finishPosition}), addresses -> {

            // Both addresses are required, so a failed lookup for either point ends without a
            // title.
            Address startAddress = addresses.getSafe(0);
            if (startAddress == null) return;

            Address finishAddress = addresses.getSafe(1);
            if (finishAddress == null) return;

            String suggestedTitle = makeSuggestedTitle(startAddress, finishAddress);
            if (suggestedTitle != null) {

                if (listener != null) listener.didReceiveObject(suggestedTitle);
            }

        });
    }


    /**
     * Make a suggested title based on the start- and finish addresses.
     *
     * @param startAddress  Start address of the first track.
     * @param finishAddress Finish address of the last track.
     * @return Return the suggested title, or null if no suitable suggestion could be made based on these addresses.
     */
    private String makeSuggestedTitle(Address startAddress, Address finishAddress) {

        // Fields are tried from coarse to fine. The first level where both addresses have a value
        // and the values differ wins, so identical start and finish addresses give null.
        String title;

        title = mergeIfDifferent(startAddress.getLocality(), finishAddress.getLocality());
        if (title != null) return title;

        title = mergeIfDifferent(startAddress.getSubLocality(), finishAddress.getSubLocality());
        if (title != null) return title;

        title = mergeIfDifferent(startAddress.getThoroughfare(), finishAddress.getThoroughfare());
        if (title != null) return title;

        title = mergeIfDifferent(startAddress.getSubThoroughfare(), finishAddress.getSubThoroughfare());
        // At this level only the numbers differ, so the start thoroughfare is prefixed, e.g. "High
        // Street" + " " + "2 - 14".
        if (title != null && startAddress.getThoroughfare() != null) return startAddress.getThoroughfare() + " " + title;

        return null;
    }

    /**
     * Merge two strings if they are not equal; if they are equal, return null.
     * If either or both are null, return null.
     *
     * @param stringA Any string
     * @param stringB Any string
     * @return Combined string, or null if either string is null or the strings are equal
     */
    private String mergeIfDifferent(String stringA, String stringB) {
        // E.g. "A" and "B" give "A - B"; a null on either side gives no title at this level.
        if (stringA == null || stringB == null) return null;
        if (StringTools.equals(stringA, stringB)) return null;
        return stringA + " - " + stringB;
    }

    /**
     * Make a suggested title for a loop based on addresses of points on the track.
     */
    private void makeSuggestedTitleForLoop(final RouteTracks routeTracks) {
        // Samples the start and the halfway point of the loop. Points without a WGS position are
        // dropped by compactMap.
        FList<Double> relativeDistances = new FList<>(new Double[]{0.0, 0.5});
        FList<RouteItem> routeItems = routeTracks.getTrackPointsAtRelativeDistances(relativeDistances);
        FList<DBPoint> dbPoints = routeItems.compactMap(RouteItem::getPositionWGS);
        makeSuggestedTitleForLoopWithWGSPoints(dbPoints);
    }

    /**
     * Make a suggested title for a loop based on given coordinates.
     */
    private void makeSuggestedTitleForLoopWithWGSPoints(final FList<DBPoint> wgsPoints) {

        // With no sampled points there is no request and no callback.
        if (wgsPoints.size() == 0) return;

        final ReverseGeocoder reverseGeocoder = new ReverseGeocoder(context);

        reverseGeocoder.reverseGeocode(wgsPoints, addresses -> {

            String suggestedTitle = makeSuggestedTitleForLoopWithAddresses(addresses);

            if (suggestedTitle != null) {
                if (listener != null) {
                    String titleTemplate = context.getResources().getString(R.string.routeFinish_tour);
                    // Locale.US keeps the formatting of the template independent of the device
                    // locale.
                    String title = String.format(Locale.US,
                            titleTemplate,
                            suggestedTitle);
                    listener.didReceiveObject(title);
                }
            }
        });


    }

    /**
     * Make a suggested title for a loop based on given addresses.
     */
    private String makeSuggestedTitleForLoopWithAddresses(FList<Address> addresses) {

        // Failed lookups arrive as null entries and are dropped here, so the size checks below
        // count only real addresses.
        FList<Address> availableAddresses = addresses.filterOutNullables();

        // No addresses? -> no name
        if (availableAddresses.size() == 0) return null;

        // one address? -> use it
        if (availableAddresses.size() == 1) return availableAddresses.get(0).getLocality();

        // look for locality first
        FList<String> localities = availableAddresses.compactMap(Address::getLocality);

        // Remove consecutive entries with the same locality
        localities = localities.removeConsecutiveSames();

        // Only success if all addresses have a locality and no two consecutive ones are the same
        if (localities.size() == availableAddresses.size()) return localities.collapse(" - ");

        // Otherwise try the sublocalities
        FList<String> subLocalities = availableAddresses.compactMap(Address::getSubLocality);
        subLocalities = subLocalities.removeConsecutiveSames();

        // E.g. localities "X", "X" shrink to one entry, so sublocalities are tried first. If there
        // are none, the single locality "X" is used below.
        if (subLocalities.size() > 0) return subLocalities.collapse(" - ");

        if (localities.size() > 0) return localities.collapse(" - ");

        return null;
    }

}
