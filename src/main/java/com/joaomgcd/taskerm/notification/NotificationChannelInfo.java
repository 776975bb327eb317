/*
 * Holds an immutable channel description, which NotificationInfo.show reads to create the channel
 * when the system has none with this id.
 */
package com.joaomgcd.taskerm.notification;

public final class NotificationChannelInfo {
    private final String id;
    private final String name;
    private final int importance;

    public NotificationChannelInfo(String id, String name, int importance) {
        this.id = id;
        this.name = name;
        this.importance = importance;
    }

    public final String getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final int getImportance() {
        return importance;
    }
}
