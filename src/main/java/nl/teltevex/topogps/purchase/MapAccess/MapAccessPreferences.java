package nl.teltevex.topogps.purchase.MapAccess;

import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.purchase.MapAccess.managedaccess.ManagedAccessProfile;

/**
 * Where the map access state is stored: per map and per app layer whether it was bought or is
 * covered by a subscription, and the managed-access profile.
 */
public interface MapAccessPreferences {

    void setAccessOfMapWithID(MapID mapID, boolean accesAllowed);

    boolean getAccessOfMapWithID(MapID mapID);

    void setSubscriptionAccessOfMapWithID(MapID mapID, boolean accesAllowed);

    boolean getSubscriptionAccessOfMapWithID(MapID mapID);

    void setAccessOfAppLayerWithID(AppLayerID appLayerID, boolean accesAllowed);

    boolean getAccessOfAppLayerWithID(AppLayerID appLayerID);

    ManagedAccessProfile getManagedAccessProfile();

    void setManagedAccessProfile(ManagedAccessProfile managedAccessProfile);

    void saveChanges();

    void setCanSaveChanges(boolean canSaveChanges);

    boolean canSaveChanges();
}
