package nl.teltevex.topogps.dataimpexp.tools;

import java.io.InputStream;

/**
 * A ProgressInputStream that tells its listener the progress as a whole percentage of the file
 * size. Without a file size (0 or less) nothing is reported.
 */
public class CountingInputStream extends ProgressInputStream {

    public CountingInputStream(InputStream in) {
        super(in);
    }

    public void setListener(CountingInputStreamListener listener) {
        setListener((double progress) -> listener.updateInputStreamProgress((int) (progress * 100)));
    }

    public void setFileSize(long fileSize) {
        setLength(fileSize);
    }
}
