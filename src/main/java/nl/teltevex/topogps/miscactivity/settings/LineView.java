/*
 * A View that draws one horizontal line across its full width at half its height. The default
 * colour and 40-pixel stroke can be changed with setColor and setWidth. Those setters only change
 * the Paint, so a redraw must come from elsewhere.
 */
package nl.teltevex.topogps.miscactivity.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LineView extends View{

    private Paint paint;

    public LineView(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        init();
    }

    public LineView(Context context){
        super(context);
        init();
    }

    /**
     * Shared by both constructors. The Paint must be created before setColor and setWidth, which
     * dereference it.
     */
    private void init(){
        paint = new Paint();
        this.paint.setStyle(Paint.Style.STROKE);
        this.setColor(0xFFFF0000);
        this.setWidth(40);
    }

    public void setColor(final int argb){
        this.paint.setColor(argb);
    }

    public void setWidth(final float width){
        this.paint.setStrokeWidth(width);
    }

    @Override
    public void onDraw(Canvas canvas){
        super.onDraw(canvas);
        final float width = this.getWidth();
        // Float division keeps the line centred on odd heights; for example, a height of 41 gives
        // a y of 20.5.
        final float halfHeight = this.getHeight()/2f;
        canvas.drawLine(0, halfHeight, width, halfHeight, this.paint);
    }
}
