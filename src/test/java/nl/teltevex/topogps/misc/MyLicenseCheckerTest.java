package nl.teltevex.topogps.misc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.IntroductionActivity;
import nl.teltevex.topogps.tools.network.NetworkConnection;

/**
 * The licence check at the start of the main screen: the licence server (a stand-in that always
 * refuses) gives no licence, so the screen can only be left.
 */
@RunWith(RobolectricTestRunner.class)
public class MyLicenseCheckerTest {

    @Test
    public void refusedLicenceLeavesOnlyTheWayOut() {
        IntroductionActivity activity = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
        MyLicenseChecker checker = new MyLicenseChecker(activity, NetworkConnection.getInstance(activity));
        checker.setup();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.equals(activity.getString(R.string.license_notLicensed))
                || message.equals(activity.getString(R.string.license_notVerified)));

        // The dialog cannot be cancelled; closing it closes the screen.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
