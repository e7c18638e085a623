package nl.teltevex.topogps.tools;

import java.util.Objects;

public class EqualTools {

    /** Whether value equals one of the candidates. */
    @SafeVarargs
    public static <T> boolean isIn(T value, T... candidates) {
        for (T candidate : candidates) {
            if (Objects.equals(value, candidate)) return true;
        }
        return false;
    }
}
