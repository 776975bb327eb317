/*
 * Looks up string and string-array resources; getStrings turns a batch of ids into an array in the
 * same order.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.res.Resources;

public class ResourceUtil {
    public static String[] getStringArray(Resources resources, int arrayId) {
        return resources.getStringArray(arrayId);
    }

    /**
     * One string per id, in the order of the ids.
     */
    public static String[] getStrings(Resources resources, int[] ids) {
        // The result has exactly ids.length entries, so no ids gives an empty array, and an
        // unknown id makes Resources throw.
        String[] strings = new String[ids.length];
        for (int i = 0; i < ids.length; i++)
            strings[i] = resources.getString(ids[i]);
        return strings;
    }

    public static String getString(Context context, int id) {
        return context.getString(id);
    }
}
