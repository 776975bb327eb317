/*
 * Checks RoundRectGenerator by reading pixels back from the bitmaps it draws. With the spec string
 * used here the middle comes out red and the edge blue, and corners chosen for rounding are
 * transparent. Sizes it cannot draw give null instead of a bitmap.
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Robolectric really draw into the bitmap, so getPixel sees the drawn
 * colours.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundRectGeneratorTest {
    private static final int RED = 0xffff0000;
    private static final int BLUE = 0xff0000ff;
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void roundedTopWithOutline() {
        RoundRectGenerator generator = new RoundRectGenerator("#ff0000,#0000ff,4");
        generator.setRadius(20);
        generator.setRoundingType(1);
        Bitmap bitmap = generator.getBitmap(context, 100, 60, null, "top");
        // Both top corners are cut away, while a pixel near the bottom-left corner still lies on
        // the outline, so rounding type 1 rounds only the top.
        assertEquals(0, bitmap.getPixel(0, 0));
        assertEquals(0, bitmap.getPixel(99, 0));
        assertEquals(BLUE, bitmap.getPixel(1, 58));
        assertEquals(BLUE, bitmap.getPixel(50, 1));
        assertEquals(RED, bitmap.getPixel(50, 30));
    }

    @Test
    public void squareCornersAndBadSizes() {
        RoundRectGenerator generator = new RoundRectGenerator("#ff0000,#0000ff,4");
        Bitmap bitmap = generator.getBitmap(context, 40, 30, null, "square");
        // With no radius set, the corner pixels themselves are outline.
        assertEquals(BLUE, bitmap.getPixel(0, 0));
        assertEquals(BLUE, bitmap.getPixel(39, 29));
        assertEquals(RED, bitmap.getPixel(20, 15));

        generator.setRadius(10);
        generator.setRoundingType(3);
        bitmap = generator.getBitmap(context, 40, 30, null, "left");
        // Type 3, whose label is Left, clears the bottom-left corner but keeps the bottom-right
        // one square.
        assertEquals(0, bitmap.getPixel(0, 29));
        assertEquals(BLUE, bitmap.getPixel(39, 29));

        assertNull(generator.getBitmap(context, 0, 10, null, "empty"));
        assertNull(generator.getBitmap(context, 10, -1, null, "negative"));
        // A width of Integer.MAX_VALUE must also give null rather than throw.
        assertNull(generator.getBitmap(context, Integer.MAX_VALUE, 10, null, "unbounded"));
        assertArrayEquals(new String[]{"All", "Top", "Bottom", "Left", "Right"}, RoundRectGenerator.labels(context.getResources()));
    }
}
