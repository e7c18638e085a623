/*
 * Renders a plot onto a one-page PDF for sharing. PlotDrawer draws the PlotData onto the page
 * canvas below a title, the document is written to profile.pdf in the share directory, and
 * ShareFileManager turns that file into a Uri. Each call writes to the same file name.
 */
package nl.teltevex.topogps.route.profile;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import nl.teltevex.topogps.dataimpexp.share.ShareFileManager;
import nl.teltevex.topogps.plot.data.PlotData;
import nl.teltevex.topogps.plot.view.PlotDrawer;

/**
 * Draws a profile on one A4 landscape PDF page (title above the plot, light colours) in the share
 * directory, and gives its content Uri; null when there is no plot or writing fails.
 */
public class PDFProfileMaker {
    /**
     * The sizes are in PDF points of 1/72 inch. 842 by 595 is A4 in landscape, and MARGIN is half
     * an inch.
     */
    private static final int PAGE_WIDTH = 842;   // A4 landscape in points
    private static final int PAGE_HEIGHT = 595;
    private static final int MARGIN = 36;

    private final Resources resources;

    public PDFProfileMaker(Resources resources) {
        this.resources = resources;
    }

    public Uri generateSharablePDFProfile(Context context, PlotData plotData, String title) {
        if (plotData == null) {
            return null;
        }
        PlotDrawer drawer = PlotDrawer.create(resources, plotData, 1f, 1f, true);
        // A null drawer means there is nothing to draw, so null is returned before any document is
        // created.
        if (drawer == null) {
            return null;
        }
        PdfDocument document = new PdfDocument();
        try {
            PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, 1).create());
            Canvas canvas = page.getCanvas();
            Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            titlePaint.setTextSize(18);
            // The title's baseline sits at y = 36, and the plot starts 12 points below it.
            canvas.drawText(title == null ? "" : title, MARGIN, MARGIN, titlePaint);
            canvas.translate(MARGIN, MARGIN + 12);
            // The canvas is shifted, so the plot gets the page minus both margins and the title
            // gap: 842 − 72 = 770 by 595 − 72 − 12 = 511 points.
            drawer.drawInCanvas(canvas, PAGE_WIDTH - 2 * MARGIN, PAGE_HEIGHT - 2 * MARGIN - 12);
            document.finishPage(page);
            File file = new File(ShareFileManager.getShareDirectoryFilePath(context), "profile.pdf");
            try (FileOutputStream out = new FileOutputStream(file)) {
                document.writeTo(out);
            }
            return ShareFileManager.getUriOfFilePath(file, context);
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            document.close();
        }
    }
}
