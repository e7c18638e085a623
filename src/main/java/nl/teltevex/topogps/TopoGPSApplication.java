/*
 * Android Application entry point: on create it applies any URL redirect setting, registers the
 * low-importance notification channel for the record service, and listens for local broadcasts
 * announcing tiles set to be updated. Such a broadcast marks the NL aerial update as done when it
 * names that map and reloads the base layer cache when it names the map currently shown.
 * Termination is forwarded to the shared TopoGPSApp.
 */
package nl.teltevex.topogps;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.mapupdates.MapUpdateServiceCore;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.misc.TL;
import nl.teltevex.topogps.tools.http.URLConnectionTools;

public class TopoGPSApplication extends Application {

    /**
     * Channel ID for the record service notifications; a different ID would make the system create
     * a separate channel.
     */
    public static final String RECORD_SERVICE_NOTIFICATION_CHANNEL_ID = "uk.rdzl.topo.gps.not.rec";

    public TopoGPSApplication(){
    }

    @Override
    public void onCreate(){
        super.onCreate();
        URLConnectionTools.installRedirectIfSet();
        createNotificationChannel();
        // Registered with LocalBroadcastManager, so only broadcasts sent within this process reach
        // the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(new MapUpdateReceiver(), new IntentFilter(MapUpdateServiceCore.BROADCAST_ACTION_DID_SET_TO_BE_UPDATED_TILES));
    }

    @Override
    public void onLowMemory(){
        super.onLowMemory();
    }

    @Override
    public void onTerminate(){
        // Lets the singleton destroy its app layer data and store the waypoint style before the
        // framework's own termination.
        TopoGPSApp.getInstance(this).onTerminate();
        super.onTerminate();
    }
    @Override
    public void onTrimMemory(int level){
        TL.v(this, "WARNING: TRIM MEMORY OF TOPO GPS APPLICATION level: " + level);
        super.onTrimMemory(level);
    }

    private void createNotificationChannel() {
        // NotificationChannel only exists on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String title = getString(R.string.android_record_service_title);
            String description = getString(R.string.android_record_service_notification);
            // Low importance keeps recording notifications from making a sound.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(RECORD_SERVICE_NOTIFICATION_CHANNEL_ID, title, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if ( notificationManager != null ) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    private class MapUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent){

            // A missing extra reads as -1; when createWithInt yields null the broadcast is
            // ignored.
            MapID mapID = MapID.createWithInt( intent.getIntExtra("mapid", -1) );
            if ( mapID == null ){return;}

            Preferences preferences = new Preferences(context);
            MapViewManager mapViewManager = TopoGPSApp.getInstance(context).getMapViewManager();

            // Setting this flag stops startUpdateServiceOfNLAerialIfNecessary from starting the
            // complete update again.
            if (mapID == MapID.NL_AERIAL){
                preferences.setDidPerformNLAerialHRUpdate(true);
            }

            // Only the cache of the map currently used as base layer is reloaded; updates for
            // other maps need nothing more here.
            if ( mapID == mapViewManager.getBaseLayerManager().getBaseLayerMapID()) {
                mapViewManager.getBaseLayerManager().reloadBaseLayerCache();
            }

        }
    };

}
