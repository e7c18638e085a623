package nl.teltevex.topogps.purchase.inapp;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;

/**
 * Holds the connection to the billing service. Work handed to executeWhenConnected runs once the
 * connection is up, connecting first when needed.
 */
public class BillingClientManager implements BillingClientStateListener {

    private final BillingClient billingClient;
    private final ArrayList<Runnable> pendingWork = new ArrayList<>();
    private boolean connecting = false;

    public BillingClientManager(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.billingClient = new BillingClient(context.getApplicationContext(), purchasesUpdatedListener);
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    public void executeWhenConnected(Runnable work) {
        if (billingClient.isReady()) {
            work.run();
            return;
        }
        pendingWork.add(work);
        if (!connecting) {
            connecting = true;
            billingClient.startConnection(this);
        }
    }

    public void endServiceConnection() {
        pendingWork.clear();
        connecting = false;
        billingClient.endConnection();
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        connecting = false;
        ArrayList<Runnable> work = new ArrayList<>(pendingWork);
        pendingWork.clear();
        // Without a connection the work is dropped; it is asked for again on the next start.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
        for (Runnable runnable : work) {
            runnable.run();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        connecting = false;
    }
}
