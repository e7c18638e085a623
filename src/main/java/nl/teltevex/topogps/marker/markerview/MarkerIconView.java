/*
 * Draws one map marker icon as an Android view: an optional direction arrow, then a shape picked
 * by the kind's type, then an optional tinted vector symbol and an optional text label on top.
 * Setters, mainly setIcon, turn point sizes into pixels with the pixel density and store colors in
 * shared Paint objects. onDraw rebuilds the margin-inset bounds rectangle on every draw and hands
 * it to one shape method. Every shape method rebuilds the single shared Path before using it. The
 * label and symbol color comes from comparing the stroke and fill colors, and the view also holds
 * the identity data a manager reads back.
 */
package nl.teltevex.topogps.marker.markerview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.marker.MarkerIcon;
import nl.teltevex.topogps.marker.MarkerIconKind;
import nl.teltevex.topogps.marker.MarkerIconType;
import nl.teltevex.topogps.marker.MarkerIdentifier;
import nl.teltevex.topogps.marker.MarkerSource;
import nl.teltevex.topogps.routeplanner.curvedrawer.CurvePointStyle;
import nl.teltevex.topogps.tools.color.TGColor32;
import nl.teltevex.topogps.tools.functional.PairPerformer;

/**
 * Holds both the drawing state and the marker bookkeeping (manager id, identifier, map point,
 * minimum scale) that MarkerView asks for.
 */
public class MarkerIconView extends View implements MarkerView {

    @Override
    public int getMarkerManagerID() {
        return this.id;
    }

    public void setMarkerManagerID(int id) {
        this.id = id;
    }

    public void setKind(MarkerIconKind kind){
        this.kind = kind;
    }
    public MarkerIconKind getKind(){
        return this.kind;
    }

    @Override
    public void setMinimumScale(double scale) {
        this.minimumScale = scale;
    }
    @Override
    public double getMinimumScale() {
        return this.minimumScale;
    }

    public void setMarkerIdentifier(MarkerIdentifier identifier){
        this.markerIdentifier = identifier;
    }
    public MarkerIdentifier getMarkerIdentifier(){
        return this.markerIdentifier;
    }

    public void set_xy(DBPoint xy) {
        this.xy = xy;
    }
    public DBPoint get_xy() {
        return xy;
    }

    /**
     * Builds a style from a new MarkerIconKind made from the current kind, then divides the view's
     * laid-out pixel size by the density to get points, e.g. 60 px at density 3 gives 20 points;
     * before layout both sizes are 0.
     */
    public CurvePointStyle getCurvePointStyle() {
        MarkerIconKind kind = new MarkerIconKind(this.kind);
        CurvePointStyle curvePointStyle = new CurvePointStyle(kind);
        curvePointStyle.iconHeightInPoints = this.getHeight() / pixelDensity;
        curvePointStyle.iconWidthInPoints  = this.getWidth()  / pixelDensity;
        return curvePointStyle;
    }

    /**
     * Takes the density from the caller; setup runs after the density is assigned because setup
     * multiplies by it.
     */
    public MarkerIconView(final Context context, final float pixelDensity) {
        super(context);
        this.resources    = context.getResources();
        this.pixelDensity = pixelDensity;
        setup();
    }

    /**
     * Used for layout inflation; reads the density from the display metrics before calling setup,
     * which depends on it.
     */
    public MarkerIconView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        this.resources    = context.getResources();
        this.pixelDensity = context.getResources().getDisplayMetrics().density;
        setup();
    }

    /**
     * Sets the defaults: a 1 point margin on every side and a 2.5 point stroke, e.g. density 2
     * gives a 2 px margin and a 5 px stroke; setIcon later replaces both.
     */
    private void setup() {
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.whiteFillPaint.setStyle(Paint.Style.FILL);
        this.whiteFillPaint.setColor(Color.WHITE);
        this.whiteFillPaint.setAntiAlias(true);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(DEFAULT_STROKE_WIDTH_IN_POINTS *pixelDensity);
        this.strokePaint.setAntiAlias(true);
        this.horizontalMarginInPixels = DEFAULT_MARGIN_IN_POINTS * pixelDensity;
        this.verticalMarginInPixels   = DEFAULT_MARGIN_IN_POINTS * pixelDensity;
    }

    ///////////////////////////////
    /// Public methods
    ///////////////////////////////

    public void setHorizontalMarginInPoints(final int marginInPoints) {
        // The margin is taken off both the left and right side of the view; setIcon overwrites it
        // with the icon's own margin.
        this.horizontalMarginInPixels = marginInPoints * this.pixelDensity;
    }

    public void setVerticalMarginInPoints(final int marginInPoints) {
        this.verticalMarginInPixels = marginInPoints * this.pixelDensity;
    }

    public void setStrokeWidthInPoints(final float strokeWidthInPoints) {
        this.strokePaint.setStrokeWidth(strokeWidthInPoints * this.pixelDensity);
    }

    public void setDrawWhiteBackground(final boolean drawWhiteBackground) {
        this.drawWhiteBackground = drawWhiteBackground;
    }

    /**
     * Passing refresh false lets a caller change several values and request a single redraw
     * afterwards.
     */
    public void setFillColor(final int fillColor, boolean refresh) {
        this.fillPaint.setColor(fillColor);
        if (refresh) {
            this.invalidate();
        }
    }

    public void setStrokeColor(final int strokeColor, boolean refresh) {
        this.strokePaint.setColor(strokeColor);
        if (refresh){
            this.invalidate();
        }
    }

    /**
     * Copies every drawing value from the icon and replaces any margin, stroke width or colors set
     * before; one icon margin is used for both axes. A null symbolResourceID means no symbol, a
     * null direction means no arrow, and a null label means no text.
     */
    public void setIcon(final MarkerIcon icon, final boolean refresh) {
        this.fillPaint.setColor(icon.fillColor);
        this.strokePaint.setColor(icon.strokeColor);
        this.kind = icon.kind;
        this.strokePaint.setStrokeWidth(icon.strokeWidth * this.pixelDensity);
        this.fontSizeInPixels = icon.fontSize * this.pixelDensity;
        this.label = icon.label;
        this.horizontalMarginInPixels = icon.margin * this.pixelDensity;
        this.verticalMarginInPixels   = icon.margin * this.pixelDensity;
        this.relativeVerticalSymbolInscriptionDisplacement = icon.relativeVerticalSymbolInscriptionDisplacement;
        this.relativeSymbolInset = icon.relativeSymbolInset;
        this.symbolResourceID = icon.symbolResourceID;
        this.direction = icon.direction;
        if (refresh) {
            this.invalidate();
        }
    }

    /**
     * Draws bottom to top: the arrow first so the shape covers its base, then the shape, symbol
     * and label; bounds are recomputed here, e.g. width 40 with a 2 px margin gives left 2 and
     * right 38.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float width  = this.getWidth();
        final float height = this.getHeight();
        this.boundsRect.left    = this.horizontalMarginInPixels;
        this.boundsRect.right   = width  - this.horizontalMarginInPixels;
        this.boundsRect.top     = this.verticalMarginInPixels;
        this.boundsRect.bottom  = height - this.verticalMarginInPixels;
        if (this.direction != null) {
            this.drawDirectionArrow(canvas, this.direction);
        }
        // A type with no case here, such as CHARACTER, draws no shape, but the symbol and label
        // below are still drawn.
        switch (this.kind.type) {

            case ELLIPSE:
                this.drawEllipse(canvas, this.boundsRect);
                break;

            case TRIANGLE:
                this.drawTriangle(canvas,this.boundsRect);
                break;

            case RECTANGLE:
                this.drawRectangle(canvas,this.boundsRect);
                break;

            case DISTANCE_MARKER:
                this.drawDistanceMarker(canvas, this.boundsRect);
                break;

            case NETWORK_NODE:
                this.drawNetworkNode(canvas, this.boundsRect);
                break;

            case ANGLE_DEGREES_MARKER:
                this.drawAngleDegreesMarker(canvas, this.boundsRect);
                break;
            
            case ANGLE_MARKER:
                this.drawAngleMarker(canvas, this.boundsRect);
                break;
            
            case ROUTE_LABEL:
                this.drawRouteLabel(canvas, this.boundsRect);
                break;

            case RHOMBUS:
                this.drawRhombus(canvas, this.boundsRect);
                break;

            case POLYGON_5:
                this.drawScaledPath(canvas, this.boundsRect, this::createPolygon5Path);
                break;

            case POLYGON_6:
                this.drawScaledPath(canvas, this.boundsRect, this::createPolygon6Path);
                break;

            case STAR:
                this.drawScaledPath(canvas, this.boundsRect, this::createStarPath);
                break;

            case MILESTONE:
                this.drawMilestone(canvas, this.boundsRect);
                break;

            case BADGE:
                this.drawBadge(canvas, this.boundsRect);
                break;

            case KITE:
                this.drawKite(canvas, boundsRect);
                break;

            default:
                // do nothing
        }

        // The symbol and the label share the same vertical displacement, so setting both draws
        // them on top of each other.
        if (this.symbolResourceID != null) {
            this.drawSymbol(canvas, this.boundsRect, this.symbolResourceID, this.getLabelColor(), this.relativeVerticalSymbolInscriptionDisplacement, this.relativeSymbolInset);
        }

        if (this.label != null) {
            this.drawCenteredText(canvas, this.boundsRect, this.label, this.getLabelColor(), this.fontSizeInPixels, this.relativeVerticalSymbolInscriptionDisplacement, Typeface.DEFAULT_BOLD);
        }
    }

    /**
     * Fits the drawable as a square inside the inset rectangle. For example, a 40 by 40 rect with
     * inset 0.2 and no displacement gives a target of 8..32, size 24 and center 20, so the bounds
     * are 8..32. Edges are rounded to ints before the size and center are found, so an odd size
     * loses a pixel when halved: size 25 has a half of 12 and gives a 24 px square.
     */
    private void drawSymbol(
            @NonNull final Canvas canvas,
            @NonNull final RectF rect,
            final int symbolResourceID,
            final int label_color,
            final float relativeVerticalSymbolInscriptionDisplacement,
            final float relativeSymbolInset
    ) {
        final Drawable drawable = ResourcesCompat.getDrawable(this.resources, symbolResourceID, null);
        // If the resource can't be loaded as a drawable, no symbol is drawn and no error is
        // raised.
        if (drawable == null) {
            return;
        }

        final float rectWidth  = rect.width();
        final float rectHeight = rect.height();
        final float verticalRelativeSymbolInset = relativeSymbolInset * rectHeight;
        final float horizontalRelativeSymbolInset = relativeSymbolInset * rectWidth;

        // The displacement moves the target's top and bottom by the same fraction of the rect
        // height; a positive value moves the symbol down.
        final float displacement = rectHeight * relativeVerticalSymbolInscriptionDisplacement;

        final float targetRectTop       = rect.top + verticalRelativeSymbolInset + displacement;
        final float targetRectBottom    = rect.bottom - verticalRelativeSymbolInset + displacement;
        final float targetRectLeft      = rect.left + horizontalRelativeSymbolInset;
        final float targetRectRight     = rect.right - horizontalRelativeSymbolInset;

        final int targetRectTopInt      = Math.round(targetRectTop);
        final int targetRectBottomInt   = Math.round(targetRectBottom);
        final int targetRectLeftInt     = Math.round(targetRectLeft);
        final int targetRectRightInt    = Math.round(targetRectRight);

        final int targetSize;
        {
            final int widthInt  = targetRectRightInt - targetRectLeftInt;
            final int heightInt = targetRectBottomInt - targetRectTopInt;
            // The smaller side is used so the square drawable is never stretched to fit a
            // non-square rectangle.
            targetSize = Math.min(widthInt, heightInt);
        }

        final int targetCenterXInt;
        {
            final int targetRectLeftAndRightSum = targetRectRightInt + targetRectLeftInt;
            targetCenterXInt = targetRectLeftAndRightSum / 2;
        }

        final int targetCenterYInt;
        {
            final int targetRectTopAndBottomSum = targetRectTopInt + targetRectBottomInt;
            targetCenterYInt = targetRectTopAndBottomSum / 2;
        }

        // Update the color of the vector drawable.
        drawable.setTint(label_color);
        // The tint is set again on every draw, so the symbol follows the current stroke and fill
        // colors.
        final int targetRectHalfSize = targetSize / 2;
        drawable.setBounds(
                targetCenterXInt - targetRectHalfSize,
                targetCenterYInt - targetRectHalfSize,
                targetCenterXInt + targetRectHalfSize,
                targetCenterYInt + targetRectHalfSize
        );

        drawable.draw(canvas);
    }


    /**
     * Picks the text and symbol color. CHARACTER always gets black. A fill alpha under 40 (out of
     * 255) uses the stroke color. Otherwise, if the stroke to fill contrast is at least 2, the
     * stroke color is used. If not, it takes whichever of stroke, black or white contrasts most
     * with the fill. For example, with contrasts of 1.5 for stroke, 8 for black and 2.6 for white,
     * black wins.
     */
    private int getLabelColor() {
        final int labelColor;
        if (this.kind.type == MarkerIconType.CHARACTER) {
            labelColor = Color.BLACK;
        } else {
            if (this.fillPaint.getAlpha() < 40) {
                labelColor = this.strokePaint.getColor();
            } else {
                final TGColor32 strokeColor = new TGColor32(this.strokePaint.getColor());
                final TGColor32 fillColor   = new TGColor32(this.fillPaint.getColor());
                final float strokeAndFillColorContrast = strokeColor.getContrast(fillColor);
                if (strokeAndFillColorContrast < 2f) {
                    final TGColor32 blackColor   = new TGColor32(Color.BLACK);
                    final TGColor32 whiteColor   = new TGColor32(Color.WHITE);
                    final float blackAndFillColorContrast = blackColor.getContrast(fillColor);
                    final float whiteAndFillColorContrast = whiteColor.getContrast(fillColor);
                    if (strokeAndFillColorContrast > Math.max(blackAndFillColorContrast, whiteAndFillColorContrast)) {
                        labelColor = this.strokePaint.getColor();
                    } else {
                        // Black has to beat both others strictly, so a tie between black and white
                        // gives white.
                        if (blackAndFillColorContrast > Math.max(whiteAndFillColorContrast, strokeAndFillColorContrast)) {
                            labelColor = Color.BLACK;
                        } else {
                            labelColor = Color.WHITE;
                        }
                    }
                } else {
                    labelColor = this.strokePaint.getColor();
                }
            }
        }
        return labelColor;
    }


    /**
     * Fill is drawn before stroke so the outline stays on top of the fill; the other shapes use
     * the same order.
     */
    private void drawEllipse(final Canvas canvas, final RectF rect) {
        canvas.drawOval(rect, this.fillPaint);
        canvas.drawOval(rect, this.strokePaint);
    }


    /**
     * The apex sits at the top center and the base runs along the bottom edge.
     */
    private void drawTriangle(final Canvas canvas, final RectF rect) {
        this.path.reset();
        this.path.moveTo(rect.right, rect.bottom);
        this.path.lineTo(rect.centerX(), rect.top);
        this.path.lineTo(rect.left, rect.bottom);
        this.path.lineTo(rect.right, rect.bottom);
        this.path.close();
        canvas.drawPath(this.path, this.fillPaint);
        canvas.drawPath(this.path, this.strokePaint);
    }


    private void drawRectangle(final Canvas canvas, final RectF rect) {
        canvas.drawRect(rect, this.fillPaint);
        canvas.drawRect(rect, this.strokePaint);
    }


    /**
     * Shapes are defined in a 0..100 frame. The canvas is moved to the rect corner and each unit
     * is scaled by width/100 and height/100; for example, a 36 px wide rect gives 0.36, so x 50
     * maps to 18. The performer fills this.path through createScaledPath.
     */
    private void drawScaledPath(
            @NonNull final Canvas canvas,
            @NonNull final RectF rect,
            @NonNull final PairPerformer<Float, Float> createScaledPathPerformer
    ){
        canvas.translate(rect.left, rect.top);
        final float coordinateScale_X = rect.width()  / 100;
        final float coordinateScale_Y = rect.height() / 100;
        this.path.reset();
        createScaledPathPerformer.perform(coordinateScale_X, coordinateScale_Y);
        canvas.drawPath(this.path, this.fillPaint);
        canvas.drawPath(this.path, this.strokePaint);
        // The translation is undone by hand so the symbol and label that follow are drawn in view
        // coordinates again.
        canvas.translate(-1 * rect.left, -1 * rect.top);
    }


    /*
      Definition of a pentagon in a 100 * 100 rectangle.
     */
    private void createPolygon5Path(final float coordinateScale_X, final float coordinateScale_Y) {
        // x, y pairs in the 0..100 frame, traced in order from the bottom left; createScaledPath
        // closes the outline.
        final float[] m = {
               19.098f, 97.5f,
               0    , 38.787f,
               50   , 2.5f,
               100  , 38.787f,
               80.902f, 97.5f,
        };
        createScaledPath(coordinateScale_X, coordinateScale_Y, m, true);
    }



    /*
      Definition of a hexagon in a 100 * 100 rectangle.
     */
    private void createPolygon6Path(final float coordinateScale_X, final float coordinateScale_Y) {
        // x, y pairs for a flat-topped hexagon spanning y 7..93, traced from the bottom left and
        // closed by createScaledPath.
        final float[] m = {
            25  , 93f,
            0   , 50f,
            25  , 7f,
            75  , 7f,
            100 , 50f,
            75  , 93f,
        };
        createScaledPath(coordinateScale_X, coordinateScale_Y, m, true);
    }


    /*
      Definition of a five-star in a 100 * 100 rectangle.
     */
    private void createStarPath(final float coordinateScale_X, final float coordinateScale_Y) {
        // Ten x, y pairs that alternate between outer tips and inner corners, starting at the
        // bottom-left tip.
        final float[] m = {
            19.098f, 100f,
            30f    , 62.111f,
            0      , 38.197f,
            37.639f, 37.390f,
            50f    , 0,
            62.361f, 37.390f,
            100    , 38.197f,
            70f    , 62.111f,
            80.902f, 100f,
            50f    , 77.390f,
        };
        createScaledPath(coordinateScale_X, coordinateScale_Y, m, true);
    }



    /**
     * Expects an even number of values, read as x, y pairs in the 0..100 frame. Fewer than two
     * values leaves the path empty, so nothing is drawn. The path is reset here even though
     * drawScaledPath already reset it.
     */
    private void createScaledPath(final float coordinateScale_X, final float coordinateScale_Y, final float[] m, final boolean close) {
        this.path.reset();
        if (m.length < 2) {
            return;
        }
        this.path.moveTo(coordinateScale_X * m[0], coordinateScale_Y * m[1]);
        for (int iM = 2; iM < m.length; iM+=2) {
            this.path.lineTo(coordinateScale_X * m[iM], coordinateScale_Y * m[iM+1]);
        }
        if (close) {
            this.path.close();
        }
    }


    /**
     * The vertices sit at the midpoints of the four edges of the rect.
     */
    private void drawRhombus(final Canvas canvas, final RectF rect) {
        this.path.reset();
        this.path.moveTo(rect.centerX(), rect.top);
        this.path.lineTo(rect.right, rect.centerY());
        this.path.lineTo(rect.centerX(), rect.bottom);
        this.path.lineTo(rect.left, rect.centerY());
        this.path.close();
        canvas.drawPath(this.path, this.fillPaint);
        canvas.drawPath(this.path, this.strokePaint);
    }


    /**
     * The side corners sit a quarter of the height below the top, so the lower point is longer
     * than the upper one.
     */
    private void drawKite(final Canvas canvas, final RectF rect) {
        final float height = rect.height();
        this.path.reset();
        this.path.moveTo(rect.centerX(), rect.top);
        this.path.lineTo(rect.right, rect.top + 0.25f * height);
        this.path.lineTo(rect.centerX(), rect.bottom);
        this.path.lineTo(rect.left, rect.top + 0.25f * height);
        this.path.close();
        canvas.drawPath(this.path, this.fillPaint);
        canvas.drawPath(this.path, this.strokePaint);
    }


    /**
     * The top edge is flat and the bottom is one cubic curve whose two control points lie a
     * quarter height below rect.bottom. The curve itself bottoms out at top + 15/16 of the height,
     * so it stays inside the rect. The curve ends where the path began, so the fill is closed.
     */
    private void drawBadge(final Canvas canvas, final RectF rect) {
        final float height = rect.height();
        final float lowBend = rect.bottom + 0.25f * height;
        this.path.reset();
        this.path.moveTo(rect.left, rect.top);
        this.path.lineTo(rect.right, rect.top);
        this.path.cubicTo(rect.right, lowBend,
                rect.left, lowBend,
                rect.left, rect.top);
        canvas.drawPath(this.path, this.fillPaint);
        canvas.drawPath(this.path, this.strokePaint);
    }


    /**
     * This is the badge flipped upside down: a flat bottom with an arc whose peak works out to top
     * + 1/16 of the height, because the control points sit a quarter height above the top.
     */
    private void drawMilestone(final Canvas canvas, final RectF rect) {
        final float height = rect.height();
        final float highBend = rect.top - 0.25f * height;
        this.path.reset();
        this.path.moveTo(rect.left, rect.bottom);
        this.path.lineTo(rect.right, rect.bottom);
        this.path.cubicTo(rect.right, highBend,
                rect.left, highBend,
                rect.left, rect.bottom);
        canvas.drawPath(this.path, this.fillPaint);
        canvas.drawPath(this.path, this.strokePaint);
    }



    /**
     * The optional white oval goes under the fill so a translucent fill still shows over white.
     * Text uses the stroke color only on light fills (red at least 128, green at least 200, blue
     * at least 128) and white otherwise. The font scales with the rect height against 32: labels
     * of up to 2 characters use 17, e.g. height 48 gives 25.5 px. This draws kind.label, separate
     * from the label drawn in onDraw.
     */
    private void drawNetworkNode(final Canvas canvas, final RectF rect) {
        if (this.drawWhiteBackground) {
            canvas.drawOval(rect, this.whiteFillPaint);
        }
        canvas.drawOval(rect, this.fillPaint);
        canvas.drawOval(rect, this.strokePaint);
        final int strokeColor = this.strokePaint.getColor();
        final int textColor;
        if  (Color.red(this.fillPaint.getColor()) >= 128
            && Color.green(this.fillPaint.getColor()) >= 200
            && Color.blue(this.fillPaint.getColor()) >= 128
        ) {
            textColor = strokeColor;
        } else {
            textColor = Color.WHITE;
        }
        if (this.kind.label != null) {
            float baseFontSize = 14f;
            if (this.kind.label.length() <= 2) {
                baseFontSize = 17f;
            }
            // Skips the text when the rect has no height, which happens when the margins use up
            // the whole view.
            if (rect.height() > 0) {
                this.drawCenteredText(canvas, rect, this.kind.label, textColor, baseFontSize * rect.height() / 32f, Typeface.DEFAULT);
            }
        }
    }


    /**
     * A white box with the stroke-colored outline and text; the fill color is not used.
     */
    private void drawRouteLabel(final Canvas canvas, final RectF rect){
        canvas.drawRect(rect, whiteFillPaint);
        canvas.drawRect(rect, strokePaint);
        if (this.kind.label != null){
            this.drawCenteredText(canvas, rect, this.kind.label, this.strokePaint.getColor(), 14f * this.pixelDensity, Typeface.DEFAULT);
        }
    }


    /**
     * A white oval with no outline. The value and unit are placed by fractions of the whole view
     * height, not the margin-inset rect; 0.55 and 0.80 are baseline positions.
     */
    private void drawDistanceMarker(final Canvas canvas, final RectF rect) {
        canvas.drawOval(rect, this.whiteFillPaint);
        final int blueColor = Color.argb(255, 0, 50, 255);
        if (this.kind.value != null){
            this.drawCenteredTextAtRelativeVerticalPosition(canvas, this.kind.value, blueColor, 14f * this.pixelDensity, 0.55f);
        }
        if (this.kind.unit != null){
            this.drawCenteredTextAtRelativeVerticalPosition(canvas, this.kind.unit, blueColor, 8f * this.pixelDensity, 0.80f);
        }
    }


    /**
     * Appends char 176, the degree sign, to the value; the box has 5 point rounded corners and no
     * outline.
     */
    private void drawAngleDegreesMarker(final Canvas canvas, final RectF rect) {
        canvas.drawRoundRect(rect, 5f * this.pixelDensity, 5f * this.pixelDensity, this.whiteFillPaint);
        final int blueColor = Color.argb(255, 0, 50, 255);
        if (this.kind.value != null) {
            this.drawCenteredTextAtRelativeVerticalPosition(
                    canvas,
                    this.kind.value + String.format("%c", 176),
                    blueColor,
                    14f * this.pixelDensity,
                    0.7f
            );
        }
    }


    /**
     * Same box as the degrees marker, but the value and unit are drawn on separate baselines at
     * 0.55 and 0.85 of the view height.
     */
    private void drawAngleMarker(final Canvas canvas, final RectF rect) {
        canvas.drawRoundRect(rect, 5f * this.pixelDensity, 5f * this.pixelDensity, this.whiteFillPaint);
        final int blueColor = Color.argb(255, 0, 50, 255);
        if (this.kind.value != null){
            this.drawCenteredTextAtRelativeVerticalPosition(canvas, this.kind.value, blueColor, 14f * this.pixelDensity, 0.55f);
        }
        if (this.kind.unit != null){
            this.drawCenteredTextAtRelativeVerticalPosition(canvas, this.kind.unit, blueColor, 8f * this.pixelDensity, 0.85f);
        }
    }


    /**
     * Centers across the full view width using the measured advance width. y is the text baseline,
     * and the rect and margins are ignored. The text is always bold.
     */
    private void drawCenteredTextAtRelativeVerticalPosition(
            final Canvas canvas,
            final String text,
            final int color,
            final float fontSize,
            final float relativeVerticalPosition
    ) {
        textPaint.setTextSize(fontSize);
        textPaint.setColor(color);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setAntiAlias(true);
        final float y = this.getHeight() * relativeVerticalPosition;
        final float textWidth = textPaint.measureText(text);
        canvas.drawText(text, (((float) getWidth()) / 2f) - (textWidth / 2f), y, textPaint);
    }


    private void drawCenteredText(
            final Canvas canvas,
            final RectF rect,
            final String text,
            final int color,
            final float fontSize,
            final Typeface typeface
    ) {
        // Uses a zero shift, so the text's visual box is centered in the rect.
        this.drawCenteredText(canvas, rect, text, color, fontSize, 0f, typeface);
    }


    /**
     * Centers the tight glyph box, not the advance, on the rect. getTextBounds measures from the
     * baseline origin, so its left and bottom offsets are subtracted. For example, with left 1,
     * width 20 and centerX 30, x is 19. With height 14, bottom 3 and centerY 30, the baseline is
     * 34 and the glyphs span 23..37. The shift adds a fraction of the rect height.
     */
    private void drawCenteredText(
            final Canvas canvas,
            final RectF rect,
            final String text,
            final int color,
            final float fontSize,
            final float relativeVerticalPositionShift,
            final Typeface typeface
    ) {
        this.textPaint.setTextSize(fontSize);
        this.textPaint.setColor(color);
        this.textPaint.setTypeface(typeface);
        this.textPaint.setAntiAlias(true);
        this.textPaint.getTextBounds(text, 0, text.length(), this.textMeasureRect);
        canvas.drawText(
                text,
                rect.centerX() - this.textMeasureRect.width() / 2f - this.textMeasureRect.left,
                rect.centerY() + this.textMeasureRect.height() / 2f - this.textMeasureRect.bottom + rect.height() * relativeVerticalPositionShift,
                this.textPaint
        );
    }

    // Draws a white arrow with black contour. Orientation is given at parameter.
    private void drawDirectionArrow(Canvas canvas, double direction) {
        final float width  = this.getWidth();
        final float height = this.getHeight();
        final float centerX = width  / 2f;
        final float centerY = height / 2f;
        canvas.save();
        canvas.translate(centerX, centerY);
        // Subtracting the view's own rotation keeps the arrow in absolute degrees: direction 90 on
        // a view rotated 30 turns the canvas by 60.
        canvas.rotate((float)direction - this.getRotation());
        canvas.translate(-centerX, -centerY);
        final int savedStrokeColor = this.strokePaint.getColor();
        final float strokeWidth    = this.strokePaint.getStrokeWidth();
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
        this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
        // The arrow is drawn twice, first a wide white line and then a narrow black one, so it
        // gets a white border. The original stroke color and width are put back afterwards for the
        // shape outline.
        this.strokePaint.setStrokeWidth(5 * pixelDensity);
        this.strokePaint.setColor(Color.WHITE);
        drawArrow(canvas, this.strokePaint);
        this.strokePaint.setStrokeWidth(3 * pixelDensity);
        this.strokePaint.setColor(Color.BLACK);
        drawArrow(canvas, this.strokePaint);
        this.strokePaint.setColor(savedStrokeColor);
        this.strokePaint.setStrokeWidth(strokeWidth);
        canvas.restore();
    }

    // Draws an arrow from the center of the view pointing upwards.
    private void drawArrow(Canvas canvas, Paint paint) {
        final float width  = this.getWidth();
        final float height = this.getHeight();
        final float centerX = width  / 2f;
        final float centerY = height / 2f;
        // The shaft runs from the view center to 3 points below the top edge, and the head arms
        // reach 8 points out and 8 down, making 45 degree sides.
        final float top = 3 * this.pixelDensity;
        final float halfArrowWidth = 8 * this.pixelDensity;
        this.path.reset();
        this.path.moveTo(centerX, centerY);
        this.path.lineTo(centerX, top);
        this.path.moveTo(centerX - halfArrowWidth, top + halfArrowWidth);
        this.path.lineTo(centerX, top);
        this.path.lineTo(centerX + halfArrowWidth, top + halfArrowWidth);
        canvas.drawPath(this.path, paint);
    }

    /**
     * The arrow's compensation depends on the view rotation, so a redraw is requested, but only
     * when an arrow is drawn.
     */
    @Override
    public void setRotation(float rotation) {
        super.setRotation(rotation);
        if (this.direction != null) {
            this.invalidate(); // Requests redraw of the view.
        }
    }



    /// PRIVATE PROPERTIES
    private int id;
    /**
     * Read through getMinimumScale; this view stores it but never uses it itself.
     */
    private double minimumScale;
    private final float pixelDensity;

    /**
     * Stays null until set; the manager's nearest search treats a null point as infinitely far.
     */
    private DBPoint xy = null;
    /**
     * Replaced by setIcon; the default is used until then.
     */
    private MarkerIconKind kind = new MarkerIconKind();
    private MarkerIdentifier markerIdentifier = new MarkerIdentifier(MarkerSource.UNKNOWN);

    private Integer symbolResourceID = null;
    /**
     * In pixels until setIcon replaces it with the icon's font size times the density.
     */
    private float fontSizeInPixels = 15;
    private float relativeVerticalSymbolInscriptionDisplacement = 0;
    /**
     * The fraction of the rect's width and height removed from each side around the symbol.
     */
    private float relativeSymbolInset = 0.2f;
    private float horizontalMarginInPixels;
    private float verticalMarginInPixels;
    /**
     * Degrees passed to canvas.rotate, which turns clockwise on Android.
     */
    private Double direction = null;
    private String label = null;
    /**
     * Shared by every shape method and the arrow; each one resets it before use, so draws must not
     * overlap.
     */
    private final Path path = new Path();
    private final Paint textPaint = new Paint();
    private final Paint fillPaint = new Paint();
    private final Paint strokePaint = new Paint();
    private final Paint whiteFillPaint = new Paint();
    private final Resources resources;
    /**
     * Reused across draws to hold the glyph bounds measured in drawCenteredText.
     */
    private final Rect  textMeasureRect = new Rect();
    private final RectF boundsRect      = new RectF();
    private boolean  drawWhiteBackground = true;


    /// CONSTANTS
    private static final float DEFAULT_MARGIN_IN_POINTS       = 1;
    /**
     * Multiplied by the density in setup to get the default stroke width in pixels.
     */
    private static final float DEFAULT_STROKE_WIDTH_IN_POINTS = 2.5f;
}
