/*
 * A failed SimpleResult that carries one message string.
 */
package com.joaomgcd.taskerm.util;

public final class SimpleResultError extends SimpleResult {
    private final String message;

    public SimpleResultError(String message) {
        this.message = message;
    }

    /**
     * Takes the throwable's message, or its name when it has none.
     */
    public SimpleResultError(Throwable throwable) {
        // For a throwable with no message, toString gives the class name, for example
        // java.lang.IllegalStateException.
        this(throwable.getMessage() != null ? throwable.getMessage() : throwable.toString());
    }

    public final String getMessage() {
        return message;
    }
}
