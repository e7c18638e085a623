/*
 * Reads and writes the managed-access profile straight through the MapAccessPreferences it was
 * given, holding no copy, so a get returns whatever the preferences hold now.
 */
package nl.teltevex.topogps.purchase.MapAccess.managedaccess;

import nl.teltevex.topogps.purchase.MapAccess.MapAccessPreferences;

/**
 * Keeps the managed-access profile in the preferences.
 */
public class ManagedAccessManager {

    private final MapAccessPreferences preferences;

    public ManagedAccessManager(MapAccessPreferences preferences) {
        this.preferences = preferences;
    }

    public ManagedAccessProfile getManagedAccessProfile() {
        return preferences.getManagedAccessProfile();
    }

    public void setManagedAccessProfile(ManagedAccessProfile profile) {
        preferences.setManagedAccessProfile(profile);
    }
}
