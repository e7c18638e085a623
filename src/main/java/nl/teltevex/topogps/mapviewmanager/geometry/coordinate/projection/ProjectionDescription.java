package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection;

import android.content.res.Resources;

/**
 * Names of a projection: a very short one for panel titles (may be null), a short one put in
 * front of formatted coordinates, and a long one for lists.
 */
public class ProjectionDescription {
    public final String veryShortDescription;
    public final String shortDescription;
    public final String longDescription;

    public ProjectionDescription(String veryShortDescription, String shortDescription, String longDescription) {
        this.veryShortDescription = veryShortDescription;
        this.shortDescription = shortDescription;
        this.longDescription = longDescription;
    }

    public String veryShortOrShortDescription() {
        return veryShortDescription != null ? veryShortDescription : shortDescription;
    }

    /**
     * The long description; the resources are there for descriptions that need localized text.
     */
    public String veryLongDescription(Resources r) {
        return longDescription != null ? longDescription : shortDescription;
    }
}
