package nl.teltevex.topogps.waypoint.style;

import java.util.EnumMap;

import nl.teltevex.topogps.tools.functional.FList;

/**
 * The styles the app ships with, grouped by category. Their unique IDs start with "std_".
 */
public class StandardWaypointStyles {

    public enum Category {
        CIRCLE
    }

    public static final String TYPE_CIRCLE = "circle";
    public static final double STANDARD_SIZE = 20;

    private static final String[] CIRCLE_NAMES = {"Red", "Orange", "Yellow", "Green", "Blue", "Purple", "Black"};
    private static final int[] CIRCLE_COLORS = {0xFFE53935, 0xFFFB8C00, 0xFFFDD835, 0xFF43A047, 0xFF1E88E5, 0xFF8E24AA, 0xFF212121};

    private final EnumMap<Category, FList<WaypointStyle>> categoryStyles = new EnumMap<>(Category.class);

    public StandardWaypointStyles() {
        FList<WaypointStyle> circles = new FList<>();
        for (int i = 0; i < CIRCLE_NAMES.length; i++) {
            WaypointIcon icon = new WaypointIcon(TYPE_CIRCLE, STANDARD_SIZE, null, 0xFFFFFFFF, CIRCLE_COLORS[i], null);
            circles.add(new WaypointStyle("std_circle_" + CIRCLE_NAMES[i].toLowerCase(java.util.Locale.US), CIRCLE_NAMES[i], icon));
        }
        categoryStyles.put(Category.CIRCLE, circles);
    }

    public EnumMap<Category, FList<WaypointStyle>> getCategoryStyles() {
        return categoryStyles;
    }

    public FList<WaypointStyle> getAllStyles() {
        FList<WaypointStyle> all = new FList<>();
        for (FList<WaypointStyle> styles : categoryStyles.values()) {
            all.addAll(styles);
        }
        return all;
    }
}
