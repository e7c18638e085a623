package nl.teltevex.topogps.tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StringTools {

    /** Returns s, or defaultValue when s is null. */
    public static String nonNull(String s, String defaultValue) {
        return s != null ? s : defaultValue;
    }

    /** Null-safe equality: two nulls are equal. */
    public static boolean equals(String a, String b) {
        if (a == null) return b == null;
        return a.equals(b);
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** Whether s is a non-empty run of the digits 0-9. */
    public static boolean isInteger(String s) {
        if (isNullOrEmpty(s)) return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') return false;
        }
        return true;
    }

    public static boolean containsInArray(String[] array, String s) {
        if (array == null) return false;
        for (String element : array) {
            if (equals(element, s)) return true;
        }
        return false;
    }

    /** Removes from both ends of s every character that occurs in characters. */
    public static String trimStringWithCharactersInString(String s, String characters) {
        if (s == null) return null;
        int start = 0;
        int end = s.length();
        while (start < end && characters.indexOf(s.charAt(start)) >= 0) start++;
        while (end > start && characters.indexOf(s.charAt(end - 1)) >= 0) end--;
        return s.substring(start, end);
    }

    /** Removes every leading and trailing occurrence of trim from s. */
    public static String trimStringByString(String s, String trim) {
        if (s == null || isNullOrEmpty(trim)) return s;
        while (s.startsWith(trim)) s = s.substring(trim.length());
        while (s.endsWith(trim)) s = s.substring(0, s.length() - trim.length());
        return s;
    }

    /** The non-empty components of a '/'-separated path: "a//b/c.kml" gives {"a", "b", "c.kml"}. */
    public static String[] splitPathIntoComponents(String path) {
        List<String> components = new ArrayList<>();
        for (String component : path.split("/")) {
            if (!component.isEmpty()) components.add(component);
        }
        return components.toArray(new String[0]);
    }

    /** The part after the last '/': "a/b/c.kml" gives "c.kml". */
    public static String lastPathComponent(String path) {
        if (path == null) return null;
        String trimmed = trimStringByString(path, "/");
        int index = trimmed.lastIndexOf('/');
        return index >= 0 ? trimmed.substring(index + 1) : trimmed;
    }

    /** The extension of the last path component without the dot, or null when it has none: "a/b.GPX" gives "GPX". */
    public static String getExtension(String path) {
        String name = lastPathComponent(path);
        if (name == null) return null;
        int index = name.lastIndexOf('.');
        if (index <= 0 || index == name.length() - 1) return null;
        return name.substring(index + 1);
    }

    public static String getLowercasedExtension(String path) {
        String extension = getExtension(path);
        return extension != null ? extension.toLowerCase(Locale.US) : null;
    }

    /** s without its extension: "route.gpx" gives "route"; a name without extension stays as it is. */
    public static String stripExtension(String s) {
        if (s == null) return null;
        int slash = s.lastIndexOf('/');
        int index = s.lastIndexOf('.');
        if (index <= slash + 1) return s;
        return s.substring(0, index);
    }
}
