package net.ixletro.android.taskerm;

/**
 * The state of the task run that a condition is evaluated for.
 */
public class ExecutionState {
}
