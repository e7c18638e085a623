/*
 * Draws a filled red arrow head that fills the view's bounds.
 */
package nl.teltevex.topogps.mapaddons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/** Arrow pointing to true north; the map view manager sets its rotation. */
public class NorthArrow extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NorthArrow(Context context) {
        super(context);
        paint.setColor(Color.RED);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt from the current size on each draw. In a 40 by 40 view the tip is at
        // (20, 0), the base corners at (40, 40) and (0, 40), and the notch at (20, 30).
        float w = getWidth(), h = getHeight();
        Path path = new Path();
        path.moveTo(w / 2, 0);
        path.lineTo(w, h);
        path.lineTo(w / 2, h * 0.75f);
        path.lineTo(0, h);
        path.close();
        canvas.drawPath(path, paint);
    }
}
