/*
 * Supplies the lazy initializer for ExternalAppRunner's shared reply handler. Each invoke creates
 * a new handler named ExternalTaskerService, but the Lazy calls it only once.
 */
package net.ixletro.android.tasker;

import com.joaomgcd.taskerm.util.HandlerBackgroundNoMessages;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ExternalServiceHandlerFactory extends Lambda<HandlerBackgroundNoMessages> implements Function0<HandlerBackgroundNoMessages> {
    public static final ExternalServiceHandlerFactory INSTANCE = new ExternalServiceHandlerFactory();

    ExternalServiceHandlerFactory() {
        super(0);
    }

    @Override
    public final HandlerBackgroundNoMessages invoke() {
        return createHandler();
    }

    private HandlerBackgroundNoMessages createHandler() {
        return new HandlerBackgroundNoMessages("ExternalTaskerService");
    }
}
