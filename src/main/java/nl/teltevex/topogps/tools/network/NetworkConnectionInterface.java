package nl.teltevex.topogps.tools.network;

/**
 * The state of the device's network connection, as the map and the tile downloads need it.
 */
public interface NetworkConnectionInterface {

    boolean hasInternetConnection();

    /**
     * True when connected, and either the connection is not cellular or cellular downloads are allowed.
     */
    boolean canDownload(boolean allowCellularDownload);

    void addNetworkConnectionListener(NetworkConnectionListener listener);

    void removeNetworkConnectionListener(NetworkConnectionListener listener);
}
