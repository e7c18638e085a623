package nl.teltevex.topogps.dataimpexp.importing;

import android.view.View;
import android.widget.ProgressBar;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shows the progress of running imports on one progress bar. Each task weighs its download and
 * import progress; the bar shows the mean over the unfinished tasks and hides when none is left.
 */
public class ProgressBarManager {

    private static final int MAX = 1000;

    private final Map<String, ProgressBarTask> tasks = new LinkedHashMap<>();
    private ProgressBar progressBar = null;

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
        if (progressBar != null) {
            progressBar.setMax(MAX);
        }
        updateProgressBar();
    }

    /**
     * Stores the task's new state under its id; a finished task is dropped.
     */
    public void update(ProgressBarTask task) {
        if (task.isFinished) {
            tasks.remove(task.id);
        } else {
            tasks.put(task.id, task);
        }
        updateProgressBar();
    }

    /**
     * Mean progress (0 to 1) of the unfinished tasks, or NaN when there are none.
     */
    public double getProgress() {
        if (tasks.isEmpty()) {
            return Double.NaN;
        }
        double sum = 0;
        for (ProgressBarTask task : tasks.values()) {
            double w = task.relativeDownloadProgressWeight;
            sum += w * task.downloadProgress + (1 - w) * task.importProgress;
        }
        return sum / tasks.size();
    }

    private void updateProgressBar() {
        if (progressBar == null) {
            return;
        }
        double progress = getProgress();
        if (Double.isNaN(progress)) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress((int) Math.round(Math.max(0, Math.min(1, progress)) * MAX));
        }
    }
}
