package nl.teltevex.topogps.tools;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

public class MenuItemTools {

    private static final int ENABLED_ALPHA = 255;
    private static final int DISABLED_ALPHA = 77;

    /**
     * Enables or disables the item and dims its icon when disabled, since toolbars do not dim
     * icons by themselves.
     */
    public static void setEnabled(Resources resources, MenuItem item, boolean enabled) {
        if (item == null) {
            return;
        }
        item.setEnabled(enabled);
        Drawable icon = item.getIcon();
        if (icon != null) {
            icon = icon.mutate();
            icon.setAlpha(enabled ? ENABLED_ALPHA : DISABLED_ALPHA);
            item.setIcon(icon);
        }
    }
}
