package nl.teltevex.topogps.dataimpexp.tools;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tells its listener the fraction (0 to 1) of the given length that has been read, each time it
 * grows by at least a hundredth. Without a length (0 or less) nothing is reported.
 */
public class ProgressInputStream extends FilterInputStream {

    public interface ProgressListener {
        void progressDidChange(double progress);
    }

    private ProgressListener listener = null;
    private long length = 0;
    private long count = 0;
    private double lastProgress = -1;

    public ProgressInputStream(InputStream in) {
        super(in);
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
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
        if (listener == null || length <= 0) return;
        double progress = Math.min(1.0, (double) count / length);
        if (progress - lastProgress >= 0.01 || (progress == 1.0 && lastProgress < 1.0)) {
            lastProgress = progress;
            listener.progressDidChange(progress);
        }
    }
}
