/*
 * Allocates ARGB_8888 bitmaps, four bytes per pixel, and turns an out-of-memory error into a null
 * return.
 */
package net.ixletro.android.taskerm;

import android.graphics.Bitmap;

public class BitmapUtils {
    /**
     * Returns null when there is not enough memory for the bitmap.
     */
    public static Bitmap createBitmap(int width, int height) {
        try {
            // For example, 1000x1000 needs about 4 MB.
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            Logger.warn("BitmapUtils", "createBitmap: " + width + "x" + height + ": oom");
            return null;
        }
    }
}
