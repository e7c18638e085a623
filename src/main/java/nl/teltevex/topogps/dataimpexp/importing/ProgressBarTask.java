package nl.teltevex.topogps.dataimpexp.importing;

import java.io.Serializable;

/**
 * The state of one import for the progress bar: download and import progress (0 to 1 each),
 * weighed by the part of the work the download takes.
 */
public class ProgressBarTask implements Serializable {
    private static final long serialVersionUID = 1L;

    public final String id;
    public double relativeDownloadProgressWeight = 0.0;
    public double downloadProgress = 0.0;
    public double importProgress = 0.0;
    public boolean isFinished = false;

    public ProgressBarTask(String id) {
        this.id = id;
    }
}
