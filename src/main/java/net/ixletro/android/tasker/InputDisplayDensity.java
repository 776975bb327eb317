/*
 * Immutable holder for one density value, kept from code shrinking so that it serializes intact.
 */
package net.ixletro.android.tasker;

import android.support.annotation.Keep;

@Keep
public final class InputDisplayDensity {
    private final int value;

    public InputDisplayDensity(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
