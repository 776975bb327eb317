/*
 * A SimpleResult for success that carries no data, so callers tell it apart with instanceof.
 */
package com.joaomgcd.taskerm.util;

public final class SimpleResultSuccess extends SimpleResult {
}
