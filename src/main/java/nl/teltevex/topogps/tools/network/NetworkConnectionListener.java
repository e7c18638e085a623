package nl.teltevex.topogps.tools.network;

/**
 * Told when the device's network connection comes or goes.
 */
public interface NetworkConnectionListener {

    void networkConnectionDidChange(boolean hasInternetConnection);
}
