package nl.teltevex.topogps.purchase.MapAccess.managedaccess;

import android.content.Context;

/**
 * Refreshes the managed-access profile. No managed-access service is named anywhere in this app,
 * so there is nothing to ask: the stored profile stays as it is, no access is granted through
 * it, and no "managedAccessProfileUpdate" broadcast is sent.
 */
public class ManagedAccessProfileFetcher {

    private final ManagedAccessManager managedAccessManager;

    public ManagedAccessProfileFetcher(Context context, ManagedAccessManager managedAccessManager) {
        this.managedAccessManager = managedAccessManager;
    }

    public void fetchManagedAccessProfileIfNecessary() {
        // No service to fetch from (see the class comment).
    }
}
