/*
 * An emptiness check that treats a null list as empty.
 */
package net.ixletro.android.taskerm;

import java.util.List;

public class CollectionUtils {
    public static boolean isEmpty(List list) {
        return list == null || list.isEmpty();
    }
}
