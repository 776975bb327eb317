/*
 * Decides whether a missing service prompts an app install or a developer contact.
 */
package net.ixletro.android.tasker;

public enum InstallSource {
    Developer,
    GooglePlay
}
