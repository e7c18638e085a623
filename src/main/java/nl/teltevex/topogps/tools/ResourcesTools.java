package nl.teltevex.topogps.tools;

import android.content.res.Resources;

import androidx.core.content.res.ResourcesCompat;

public class ResourcesTools {

    /**
     * The colour of a colour resource, resolved without a theme.
     */
    public static int getColor(Resources resources, int colorResourceID) {
        return ResourcesCompat.getColor(resources, colorResourceID, null);
    }
}
