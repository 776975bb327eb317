/*
 * Serves as the base for shape drawers: a subclass draws in getBitmap, using paints that
 * getFillPaint and getOutlinePaint build from the values initFromString parsed.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;

/**
 * Draws a shape into a new Bitmap. The definition string is "fill,outline,outlineWidth", colours
 * as Color.parseColor reads them, for example "#ff0000,#0000ff,3". Missing fields keep their
 * defaults: white fill, black outline, no outline.
 */
public abstract class ShapeGenerator {
    int fillColour = Color.WHITE;

    int outlineColour = Color.BLACK;

    int outlineWidth = 0;

    public abstract Bitmap getBitmap(Context context, int width, int height, Bundle extras, String caption);

    public void initFromString(String defString) {
        // split drops trailing empty fields, so "#ff0000,," gives one field.
        String[] fields = defString.split(",");
        // Only the fill may be empty: ",#0000ff,2" keeps the white fill, while an empty outline or
        // width field reaches the parser and throws.
        if (fields.length > 0 && !fields[0].isEmpty())
            fillColour = Color.parseColor(fields[0].trim());
        if (fields.length > 1)
            outlineColour = Color.parseColor(fields[1].trim());
        if (fields.length > 2)
            outlineWidth = Integer.parseInt(fields[2].trim());
    }

    public Paint getFillPaint(Context context, int width, int height, Bundle extras) {
        // width, height and extras are not read here.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColour);
        return paint;
    }

    /**
     * stroke gives a STROKE paint outlineWidth wide, otherwise a FILL paint for a shape that is
     * itself the outline band.
     */
    public Paint getOutlinePaint(Context context, boolean stroke, Bundle extras) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(outlineColour);
        if (stroke) {
            paint.setStyle(Paint.Style.STROKE);
            // With the default width 0, a stroke paint draws a one-pixel hairline, so a subclass
            // that always strokes shows an outline even when none was set.
            paint.setStrokeWidth(outlineWidth);
        } else {
            paint.setStyle(Paint.Style.FILL);
        }
        return paint;
    }
}
