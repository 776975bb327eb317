/*
 * Converts a failure in ServiceSettingLauncher's reply chain, such as the 5 second timeout, into a
 * Single that emits a SimpleResultError, so callers receive the error as a result value.
 */
package net.ixletro.android.tasker;

import com.joaomgcd.taskerm.util.SimpleResultError;

import io.reactivex.Single;
import io.reactivex.functions.Function;

final class SettingErrorResultMapper implements Function<Throwable, Single<SimpleResultError>> {
    public static final SettingErrorResultMapper INSTANCE = new SettingErrorResultMapper();

    SettingErrorResultMapper() {
    }

    public final Single<SimpleResultError> toErrorResult(Throwable it) {
        return Single.just(new SimpleResultError(it));
    }

    @Override
    public Single<SimpleResultError> apply(Throwable it) {
        return toErrorResult(it);
    }
}
