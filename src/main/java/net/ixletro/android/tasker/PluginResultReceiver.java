/*
 * Adapts Android's ResultReceiver to a Kotlin callback. The code and bundle that the remote
 * service sends are passed straight to the callback, which runs on the given handler's thread.
 */
package net.ixletro.android.tasker;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class PluginResultReceiver extends ResultReceiver {

    private final Function2<Integer, Bundle, Unit> callback;

    public PluginResultReceiver(Handler handler, Function2<? super Integer, ? super Bundle, Unit> receiver) {
        super(handler);
        callback = (Function2<Integer, Bundle, Unit>) receiver;
    }


    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        callback.invoke(resultCode, resultData);
    }
}
