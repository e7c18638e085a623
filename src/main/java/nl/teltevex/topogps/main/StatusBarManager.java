package nl.teltevex.topogps.main;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lets a full-screen activity draw behind a transparent status bar, and gives the height the
 * content must keep free at the top.
 */
public class StatusBarManager {

    private int topOffset = 0;

    /**
     * Makes the status bar transparent and lays the content out behind it. The top offset is then
     * the status bar height of the activity's display.
     */
    public void setTransparentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        topOffset = resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /** Status bar height in pixels; 0 before setTransparentStatusBar. */
    public int getTopOffset() {
        return topOffset;
    }
}
