package nl.teltevex.topogps.misc;

import android.util.Log;

/**
 * The app's logger. Messages are tagged with the simple class name of the object that logs.
 */
public class TL {

    public static void v(Object source, String message) {
        Log.v(tag(source), String.valueOf(message));
    }

    private static String tag(Object source) {
        if (source == null) return "TopoGPS";
        Class<?> cls = source instanceof Class ? (Class<?>) source : source.getClass();
        String name = cls.getSimpleName();
        return name.isEmpty() ? cls.getName() : name;
    }
}
