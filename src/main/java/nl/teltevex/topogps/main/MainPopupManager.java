package nl.teltevex.topogps.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.purchase.MapAccess.MapAccess;
import nl.teltevex.topogps.tools.network.NetworkConnectionInterface;

/**
 * Decides which popup the main screen shows when it appears. For now that is the review request:
 * shown once, to a user who bought a map, started the app at least MIN_APP_STARTS times, is
 * online, has used the app for MIN_USE_TIME_MS this session and was not asked in the last
 * RETRY_INTERVAL_MS.
 */
public class MainPopupManager {

    static final int  MIN_APP_STARTS    = 5;
    static final long MIN_USE_TIME_MS   = 60 * 1000L;
    static final long RETRY_INTERVAL_MS = 24 * 60 * 60 * 1000L;

    private final Preferences preferences;
    private final NetworkConnectionInterface networkConnection;
    private final long startUpTimeInMS;
    private final MapAccess mapAccess;
    private long lastReviewTryTime;
    private FragmentActivity parentActivity = null;

    public MainPopupManager(Preferences preferences, NetworkConnectionInterface networkConnection, long startUpTimeInMS, long lastReviewTryTime, MapAccess mapAccess) {
        this.preferences = preferences;
        this.networkConnection = networkConnection;
        this.startUpTimeInMS = startUpTimeInMS;
        this.lastReviewTryTime = lastReviewTryTime;
        this.mapAccess = mapAccess;
    }

    public void setParentActivity(FragmentActivity parentActivity) {
        this.parentActivity = parentActivity;
    }

    public long getLastReviewTryTime() {
        return lastReviewTryTime;
    }

    public void showPopupsIfNecessary() {
        if (parentActivity == null) {
            return;
        }
        long now = System.currentTimeMillis();
        if (shouldAskForReview(now)) {
            lastReviewTryTime = now;
            showReviewPopup();
        }
    }

    boolean shouldAskForReview(long now) {
        return !preferences.getHasShownReviewPoup()
                && preferences.getNumberOfAppStarts() >= MIN_APP_STARTS
                && mapAccess.hasPurchasedAMap()
                && now - startUpTimeInMS >= MIN_USE_TIME_MS
                && now - lastReviewTryTime >= RETRY_INTERVAL_MS
                && networkConnection.hasInternetConnection();
    }

    private void showReviewPopup() {
        FragmentActivity activity = parentActivity;
        new AlertDialog.Builder(activity)
                .setTitle(R.string.mainPopup_reviewTitle)
                .setMessage(R.string.mainPopup_reviewMessage)
                .setPositiveButton(R.string.mainPopup_reviewRate, (dialog, which) -> {
                    preferences.setHasShownReviewPopup(true);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No store app: nothing to open.
                    }
                })
                .setNegativeButton(R.string.mainPopup_reviewLater, null)
                .show();
    }
}
