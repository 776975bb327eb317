/*
 * Small helpers: formatted resource strings, and JSON through one shared Gson.
 */
package com.joaomgcd.taskerm.util;

import android.content.Context;

import com.google.gson.Gson;

public final class Util {
    /**
     * Gson is thread-safe, so one instance serves every caller.
     */
    private static final Gson gson = new Gson();

    public static final String getString(int resId, Context context, Object[] args) {
        return context.getString(resId, args);
    }

    /**
     * The object as JSON.
     */
    public static final String serialize(Object object) {
        return gson.toJson(object);
    }
}
