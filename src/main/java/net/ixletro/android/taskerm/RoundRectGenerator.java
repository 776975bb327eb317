/*
 * Draws a rectangle with optionally rounded corners into a new bitmap of the requested size,
 * filling it with the inherited fill paint and, when outlineWidth is positive, painting an outline
 * over the fill. radius and roundingType decide which corners are rounded: the four corner methods
 * turn them into per-corner radii that feed a RoundRectShape, and a radius of 0 takes a plain
 * rectangle path instead.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;

public class RoundRectGenerator extends ShapeGenerator {
    @Override
    public Bitmap getBitmap(Context context, int widthCur, int heightCur, Bundle extras, String caption) {
        Bitmap bitmap = null;

        // Non-positive sizes and Integer.MAX_VALUE are rejected with a warning, and the method
        // then returns null.
        if (widthCur > 0 && heightCur > 0 &&
                widthCur != Integer.MAX_VALUE && heightCur != Integer.MAX_VALUE) {
            try {
                bitmap = BitmapUtils.createBitmap(widthCur, heightCur);

                if (bitmap == null) {
                    Logger.warn("MyRect", "getBitmap: " + caption + ": oom");
                    return null;
                }

                Canvas canvas = new Canvas(bitmap);

                if (radius == 0) {
                    canvas.drawRect(0, 0, widthCur, heightCur, getFillPaint(context, widthCur, heightCur, extras));
                    if (outlineWidth > 0) {
                        Paint outlineP = getOutlinePaint(context, true, extras);
                        // The outline rectangle ends one pixel short so its right and bottom edges
                        // fall on the bitmap's last column and row.
                        canvas.drawRect(0, 0, widthCur - 1, heightCur - 1, outlineP);
                    }
                } else {
                    int trTL = topLeftRadius();
                    int trTR = topRightRadius();
                    int trBL = bottomLeftRadius();
                    int trBR = bottomRightRadius();
                    // RoundRectShape takes x and y radius pairs clockwise from top-left, so the
                    // order is top-left, top-right, bottom-right, bottom-left, each corner
                    // circular.
                    float roundRectRadii[] = new float[8];
                    roundRectRadii[0] = roundRectRadii[1] = trTL;
                    roundRectRadii[2] = roundRectRadii[3] = trTR;
                    roundRectRadii[4] = roundRectRadii[5] = trBR;
                    roundRectRadii[6] = roundRectRadii[7] = trBL;

                    ShapeDrawable sd = new ShapeDrawable(new RoundRectShape(roundRectRadii, null, null));
                    applyPaint(sd, widthCur, heightCur, getFillPaint(context, widthCur, heightCur, extras));
                    sd.draw(canvas);
                    if (outlineWidth > 0) {
                        // The inner rectangle, inset by outlineWidth on every side with the same
                        // radii, is cut out of the shape, leaving a ring of that width so only the
                        // border covers the fill.
                        sd = new ShapeDrawable(new RoundRectShape(roundRectRadii, new RectF(outlineWidth, outlineWidth, outlineWidth, outlineWidth), roundRectRadii));
                        applyPaint(sd, widthCur, heightCur, getOutlinePaint(context, false, extras));
                        sd.draw(canvas);
                    }
                }
            }
            catch (OutOfMemoryError e) {
                Logger.logError("MyRect", "getBitmap: " + widthCur + "x" + heightCur, e);
            }
            catch (Exception e) {
                Logger.logError("MyRect", "getBitmap: " + widthCur + "x" + heightCur, e);
            }
        }
        else {
            Logger.warn("MyRect", "getBitmap: " + caption + ": bad dims: " + widthCur + "x" + heightCur);
        }
        return bitmap;
    }

    /**
     * Copies the paint into the drawable and sizes it to the whole bitmap.
     */
    private void applyPaint(ShapeDrawable sd, int width, int height, Paint p) {
        sd.getPaint().set(p);
        sd.setIntrinsicHeight(height);
        sd.setIntrinsicWidth(width);
        sd.setBounds(0,0, width, height);
    }

    /**
     * Index order matches roundingType values 0 to 4: all, top, bottom, left, right.
     */
    private static int[] labelIds = {
            R.string.ml_rounding_all,
            R.string.ml_rounding_top,
            R.string.ml_rounding_bottom,
            R.string.ml_rounding_left,
            R.string.ml_rounding_right,
    };

    public static String[] labels(Resources resources) {
        return ResourceUtil.getStrings(resources, labelIds);
    }

    public RoundRectGenerator(String defString) {
        initFromString(defString);
    }

    public RoundRectGenerator() {
    }

    int radius = 0;

    /**
     * Picks which corners take radius, e.g. type 1 with radius 10 gives 10 at both top corners and
     * 0 at the bottom; a value outside 0 to 4 leaves every corner square.
     */
    int roundingType = 0;

    public void setRoundingType(int type) { roundingType = type; }

    public int getRoundingType() { return roundingType; }

    public int bottomLeftRadius() {
        return roundingType == 0 || roundingType == 3 || roundingType == 2 ? radius : 0;
    }

    public int bottomRightRadius() {
        return roundingType == 0 || roundingType == 4 || roundingType == 2 ? radius : 0;
    }

    public int topLeftRadius() {
        return roundingType == 0 || roundingType == 3 || roundingType == 1 ? radius : 0;
    }

    public int topRightRadius() {
        return roundingType == 0 || roundingType == 1 || roundingType == 4 ? radius : 0;
    }

    public void setRadius(int radiusIn) {
        radius = radiusIn;
    }

    public final int getRadius() { return radius; }
}
