/*
 * Turns any error raised in a Single chain into a successful emission of SimpleResultError, so
 * that a timeout or failure reaches callers as a result value rather than as an error signal.
 */
package net.ixletro.android.tasker;

import com.joaomgcd.taskerm.util.SimpleResultError;

import io.reactivex.Single;
import io.reactivex.functions.Function;

final class ErrorResultMapper implements Function<Throwable, Single<SimpleResultError>> {
    public static final ErrorResultMapper INSTANCE = new ErrorResultMapper();

    ErrorResultMapper() {
    }

    public final Single<SimpleResultError> toErrorResult(Throwable it) {
        return Single.just(new SimpleResultError(it));
    }

    @Override
    public Single<SimpleResultError> apply(Throwable it) {
        return toErrorResult(it);
    }
}
