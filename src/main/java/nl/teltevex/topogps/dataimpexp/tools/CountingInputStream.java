package nl.teltevex.topogps.dataimpexp.tools;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Counts the bytes read and tells its listener each time the whole percentage of the file size
 * grows. Without a file size (0 or less) nothing is reported.
 */
public class CountingInputStream extends FilterInputStream {

    private CountingInputStreamListener listener = null;
    private long fileSize = 0;
    private long count = 0;
    private int lastPercentage = -1;

    public CountingInputStream(InputStream in) {
        super(in);
    }

    public void setListener(CountingInputStreamListener listener) {
        this.listener = listener;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b >= 0) didRead(1);
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        if (n > 0) didRead(n);
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = super.skip(n);
        if (skipped > 0) didRead(skipped);
        return skipped;
    }

    @Override
    public boolean markSupported() {
        return false; // a reset would make the count wrong
    }

    private void didRead(long n) {
        count += n;
        if (listener == null || fileSize <= 0) return;
        int percentage = (int) Math.min(100, count * 100 / fileSize);
        if (percentage != lastPercentage) {
            lastPercentage = percentage;
            listener.updateInputStreamProgress(percentage);
        }
    }
}
