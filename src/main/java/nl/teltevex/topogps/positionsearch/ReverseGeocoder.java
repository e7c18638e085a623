/*
 * Runs Android Geocoder reverse lookups off the calling thread and hands the results back on the
 * thread that created the object. One single-thread executor queues all requests, so they run one
 * after another, and a Handler built with the object posts each result back. destroy shuts the
 * executor down, after which further submits are rejected.
 */
package nl.teltevex.topogps.positionsearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.tools.ThreadTools;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.Performer;

public class ReverseGeocoder {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * new Handler() binds to the constructing thread's Looper, so this object must be built on a
     * thread that has one.
     */
    private final Handler         handler  = new Handler();

    private final Geocoder        geocoder;

    public ReverseGeocoder(Context context){
            geocoder = new Geocoder(context);
    }

    public void destroy(){
        executor.shutdownNow();
    }

    /**
     * Returns null instead of a Future when no geocoder backend is present, so callers must allow
     * for that. x is passed as latitude and y as longitude. The performer is called only when at
     * least one address comes back; an empty result or any exception gives no callback.
     */
    public Future<?> reverseGeocode(final DBPoint point, final Performer<Address> performer){

        if(!Geocoder.isPresent()){
            return null;
        }

        return executor.submit(() -> {
            try {
                final List<Address> addresses = geocoder.getFromLocation(point.x, point.y, 1);
                if(addresses != null) {
                    if (addresses.size() > 0) {
                        handler.post(() ->
                                performer.perform(addresses.get(0)));
                    }
                }
            }catch(Exception e){
                // Geocoding failures are ignored
            }
        });
    }

    /**
     * Yields one entry per point, in the same order, with null where no address was found. The
     * task first waits 10000 ms. An exception on any point drops the whole batch without a
     * callback.
     */
    public Future<?> reverseGeocode(final FList<DBPoint> points, final Performer<FList<Address>> performer){

        if(!Geocoder.isPresent()){
            return null;
        }

        // Taken on the caller's thread before the task is queued, so the loop walks this list
        // rather than points.
        final FList<DBPoint> copiedPoints = points.shallowCopy();

        return executor.submit(() -> {
            try {
                final FList<Address> addresses = new FList<>();
                ThreadTools.sleep(10000L);

                for(DBPoint dbPoint : copiedPoints){
                    final List<Address> addressList = geocoder.getFromLocation(dbPoint.x, dbPoint.y, 1);
                    if(addressList != null) {
                        if (addressList.size() > 0) {
                            addresses.add(addressList.get(0));
                        }else{
                            addresses.add(null);
                        }
                    }else{
                        addresses.add(null);
                    }
                }

                handler.post(() ->
                    performer.perform(addresses));
            }catch(Exception e){
                // Geocoding failures are ignored
            }
        });
    }

}
