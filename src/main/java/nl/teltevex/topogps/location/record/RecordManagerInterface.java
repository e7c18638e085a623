/*
 * Turns a single record-button action into dialogs chosen by the RecordManager state. Recording
 * offers pause or stop, paused offers restart or stop, and stopped may first show a
 * battery-optimization dialog before the start dialog. Stop always goes through finish, which
 * stops recording and opens RecordFinishActivity. After start or restart the hosting activity can
 * be closed when finishActivityIfAppropriate was set. If showing a dialog throws, a fixed default
 * action runs instead.
 */
package nl.teltevex.topogps.location.record;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.dialog.CancelOkDialog;
import nl.teltevex.topogps.dialog.CancelOkDialogListener;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.route.edit.RecordFinishActivity;

public class RecordManagerInterface {

    private final RecordManager recordManager;
    private boolean finishActivityIfAppropriate = false;
    /**
     * Kept as a field because the battery dialog callback reads it later, after
     * changeRecordManagerState has returned.
     */
    private boolean showStartPopup = true;

    /**
     * Result codes passed to the dialogs; the listeners here ignore them.
     */
    private static final int DIALOG_PAUSE_STOP   = 13251;
    private static final int DIALOG_RESTART_STOP = 13252;
    private static final int DIALOG_START    = 13253;

    public RecordManagerInterface(RecordManager recordManager) {
        this.recordManager = recordManager;
    }

    public void setFinishActivityIfAppropriate(boolean finishActivityIfAppropriate) {
        this.finishActivityIfAppropriate = finishActivityIfAppropriate;
    }

    public void changeRecordManagerState(final FragmentActivity activity) {
        this.changeRecordManagerState(activity, true);
    }

    public void changeRecordManagerState(final FragmentActivity activity, boolean showStartPopup) {
        switch (recordManager.getState()) {
            case RECORDING:
                showPauseStopDialog(activity);
                break;
            case PAUSED:
                showStopRestartDialog(activity);
                break;
            case STOPPED:
                // Stored only for the stopped case, the one path that may show a start dialog.
                this.showStartPopup = showStartPopup;
                showNecessaryStartDialogs(activity);
                break;
        }
    }

    public void showPauseStopDialog(final FragmentActivity activity) {
        final Resources resources           = activity.getResources();
        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        CancelOkDialog dialogFragment =
                CancelOkDialog.newInstance(resources.getString(R.string.routeManager_stop_recording),
                                           resources.getString(R.string.general_Pause),
                                           resources.getString(R.string.general_Stop),
                                           DIALOG_PAUSE_STOP);
        dialogFragment.setListener(new CancelOkDialogListener() {
            @Override
            public void didPressOk(int resultCode) {
                // Ok is the Stop choice, Cancel the Pause choice, matching the label order passed
                // to newInstance.
                finish(activity);
            }

            @Override
            public void didPressCancel(int resultCode) {
                recordManager.pause();
            }
        });

        try {
            dialogFragment.show(fragmentManager, "pause-stop");
        } catch (Exception exception) {
            // Without a dialog the recording is stopped rather than left running.
            finish(activity);
        }
    }

    public boolean showBatterySavingDialogIfNecessary(FragmentActivity activity) {
        if (Build.VERSION.SDK_INT <= 22) return false; // isIgnoringBatteryOptimizations requires API 23

        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        if (powerManager.isIgnoringBatteryOptimizations(activity.getPackageName())) {
            return false;
        }
        (new BackgroundBatteryDialogLoader(activity)).showDialog(activity, (dialog, which) -> {
            showStartDialogIfNecessary(activity);
        }, false);
        return true;
    }

    private void showNecessaryStartDialogs(FragmentActivity activity) {
        if (showBatterySavingDialogIfNecessary(activity)) {
            return;
        }
        showStartDialogIfNecessary(activity);
    }

    private boolean showRequestNotificationsDialog(final FragmentActivity activity) {
        if (Build.VERSION.SDK_INT < 33) return false; // API 33: Android 13 (TIRAMISU)
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) ==  PackageManager.PERMISSION_GRANTED) return false;
        final Preferences preferences = TopoGPSApp.getInstance(activity).getPreferences();
        final int numberOfPreviousRequests = preferences.getNumberOfRecordNotificationPermissionRequests();
        // Shown while fewer than four earlier requests were counted: at count 3 it shows and
        // stores 4, after which it is skipped.
        if (numberOfPreviousRequests > 3) return false;
        final Resources resources = activity.getResources();
        CancelOkDialog dialog = CancelOkDialog.newInstance(resources.getString(R.string.general_Notifications),
                                                           resources.getString(R.string.record_notification_permission),
                                                           resources.getString(R.string.general_Cancel),
                                                           resources.getString(R.string.general_Ok), 0);
        dialog.setListener(new CancelOkDialogListener() {
            @Override
            public void didPressOk(int resultCode) {
                ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.POST_NOTIFICATIONS }, 0);
                // Both buttons count as a request, so declining also uses up one of the allowed
                // prompts.
                preferences.setNumberOfRecordNotificationPermissionsRequests(numberOfPreviousRequests+1);
            }

            @Override public void didPressCancel(int resultCode) {
                preferences.setNumberOfRecordNotificationPermissionsRequests(numberOfPreviousRequests+1);
            }
        });
        dialog.showIfPossible(activity.getSupportFragmentManager(), "");
        // When shown, the activity is left open, since neither button finishes it.
        return true;
    }

    private void showStartDialogIfNecessary(FragmentActivity activity) {
        if (showStartPopup) {
            showStartDialog(activity);
        } else {
            // Without the popup, recording starts at once and the activity may close immediately.
            recordManager.start();
            if (finishActivityIfAppropriate) {
                activity.finish();
            }
        }
    }

    public void showStartDialog(final FragmentActivity activity) {
        final Resources resources = activity.getResources();
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        CancelOkDialog dialogFragment =
                CancelOkDialog.newInstance(resources.getString(R.string.routeManager_start_recording),
                                           resources.getString(R.string.general_Cancel),
                                           resources.getString(R.string.general_Start),
                                           DIALOG_START);

        dialogFragment.setListener(new CancelOkDialogListener() {
            @Override
            public void didPressOk(int resultCode) {
                recordManager.start();
                // finishActivityIfAppropriate runs only when no notification dialog is shown,
                // leaving the activity open while that dialog is up.
                if (!showRequestNotificationsDialog(activity)) {
                    finishActivityIfAppropriate(activity);
                }
            }

            @Override
            public void didPressCancel(int resultCode) {
            }
        });

        try {
            dialogFragment.show(fragmentManager, "startr");
        } catch (Exception exception) {
            // Failing to show the dialog starts recording anyway, without closing the activity.
            recordManager.start();
        }
    }

    public void showStopRestartDialog(final FragmentActivity activity) {
        final Resources resources           = activity.getResources();
        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        CancelOkDialog dialogFragment =
                CancelOkDialog.newInstance(resources.getString(R.string.routeManager_restart_recording),
                                           resources.getString(R.string.general_Stop),
                                           resources.getString(R.string.general_Restart),
                                           DIALOG_RESTART_STOP);
        dialogFragment.setListener(new CancelOkDialogListener() {
            @Override
            public void didPressOk(int resultCode) {
                // Ok is the Restart choice and Cancel the Stop choice, matching the label order
                // passed to newInstance.
                recordManager.restart();
                finishActivityIfAppropriate(activity);
            }

            @Override
            public void didPressCancel(int resultCode) {
                finish(activity);
            }
        });

        try {
            dialogFragment.show(fragmentManager, "stop-restart");
        } catch (Exception exception) {
            // Failing to show the dialog resumes recording instead of stopping it.
            recordManager.restart();
        }
    }

    public void finish(final FragmentActivity activity) {
        // Recording stops even when activity is null; only opening the finish screen needs it.
        recordManager.stop();
        if (activity != null) {
            Intent intent = new Intent(activity, RecordFinishActivity.class);
            activity.startActivity(intent);
        }
    }

    private void finishActivityIfAppropriate(FragmentActivity activity) {
        if (finishActivityIfAppropriate) {
            activity.finish();
        }
    }
}
