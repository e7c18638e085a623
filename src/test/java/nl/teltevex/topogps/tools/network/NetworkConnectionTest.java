/*
 * Sets the active network through the ConnectivityManager shadow, then asks NetworkConnection
 * whether a download may run. The flag passed to canDownload says whether mobile data is allowed.
 */
package nl.teltevex.topogps.tools.network;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkConnectionTest {

    /**
     * DetailedState and State are kept consistent, both connected or both disconnected. The
     * subtype is 0 and the network is marked available.
     */
    private static void setNetwork(ConnectivityManager manager, int type, boolean connected) {
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** Tiles go over mobile data only when allowed; nothing goes without a connection. */
    @Test
    public void downloadsOverCellularOnlyWhenAllowed() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkConnection connection = new NetworkConnection(context);

        setNetwork(manager, ConnectivityManager.TYPE_MOBILE, true);
        // Over mobile data a download goes ahead only when the caller allows mobile data.
        assertFalse(connection.canDownload(false));
        assertTrue(connection.canDownload(true));

        setNetwork(manager, ConnectivityManager.TYPE_WIFI, true);
        assertTrue(connection.canDownload(false));

        // A disconnected Wi-Fi network counts as no connection, and then even a caller that allows
        // mobile data cannot download.
        setNetwork(manager, ConnectivityManager.TYPE_WIFI, false);
        assertFalse(connection.hasInternetConnection());
        assertFalse(connection.canDownload(true));
    }
}
