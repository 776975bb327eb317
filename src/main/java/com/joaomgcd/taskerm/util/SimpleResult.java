package com.joaomgcd.taskerm.util;

/**
 * The outcome of an operation: a SimpleResultSuccess or a SimpleResultError.
 */
public abstract class SimpleResult {
}
