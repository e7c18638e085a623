package nl.teltevex.topogps.dataimpexp.tools;

/**
 * Told how much of a CountingInputStream has been read.
 */
public interface CountingInputStreamListener {
    /** @param newProgressPercentage 0 to 100 */
    void updateInputStreamProgress(int newProgressPercentage);
}
