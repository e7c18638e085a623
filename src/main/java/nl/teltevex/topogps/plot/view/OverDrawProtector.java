package nl.teltevex.topogps.plot.view;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Remembers the boxes of drawn labels, so that a new label overlapping one of them (or coming
 * closer than the margin) can be skipped.
 */
public class OverDrawProtector {
    private final List<RectF> rects = new ArrayList<>();
    private float margin = 0.0f;

    public void reset() {
        rects.clear();
    }

    public void setMargin(float margin) {
        this.margin = margin;
    }

    public boolean canDrawInRect(RectF rect) {
        for (RectF drawn : rects) {
            if (rect.left < drawn.right + margin && drawn.left < rect.right + margin
                    && rect.top < drawn.bottom + margin && drawn.top < rect.bottom + margin) {
                return false;
            }
        }
        return true;
    }

    public void addRect(RectF rect) {
        rects.add(new RectF(rect));
    }
}
