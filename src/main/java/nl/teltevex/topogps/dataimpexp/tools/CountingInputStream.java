package nl.teltevex.topogps.dataimpexp.tools;

import java.io.InputStream;

/**
 * A ProgressInputStream that tells its listener the progress as a whole percentage of the file
 * size, each whole percentage once. Without a file size (0 or less) nothing is reported.
 */
public class CountingInputStream extends ProgressInputStream {

    private int lastPercentage = -1;

    public CountingInputStream(InputStream in) {
        super(in);
    }

    public void setListener(CountingInputStreamListener listener) {
        // A ProgressInputStream reports steps of a hundredth or more, and a step of just a hundredth
        // may come out a little below it and wait for the next read: the percentages passed since
        // the last report are told with it.
        setListener((double progress) -> {
            int percentage = (int) Math.floor(progress * 100 + 1e-9);
            for (int p = lastPercentage < 0 ? percentage : lastPercentage + 1; p <= percentage; p++) {
                listener.updateInputStreamProgress(p);
            }
            lastPercentage = Math.max(lastPercentage, percentage);
        });
    }

    public void setFileSize(long fileSize) {
        setLength(fileSize);
    }
}
