// Stand-in for Google Play services Tasks (com.google.android.gms.tasks.Tasks): builds tasks that
// are already complete, with a result or an exception. Listeners run on the main looper.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public final class Tasks {
    private Tasks() {}

    public static <T> Task<T> forResult(T result) {
        return new Done<>(result, null);
    }

    public static <T> Task<T> forException(Exception e) {
        return new Done<>(null, e);
    }

    private static final class Done<T> extends Task<T> {
        private final T result;
        private final Exception error;

        Done(T result, Exception error) {
            this.result = result;
            this.error = error;
        }

        @Override public boolean isComplete() { return true; }

        @Override public boolean isSuccessful() { return error == null; }

        @Override public T getResult() {
            // A failed task throws a plain RuntimeException around the error here, while Play
            // services throws RuntimeExecutionException, a subclass, so a catch naming that type
            // won't match.
            if (error != null) throw new RuntimeException(error);
            return result;
        }

        @Override public <X extends Throwable> T getResult(Class<X> type) throws X {
            if (type.isInstance(error)) throw type.cast(error);
            return getResult();
        }

        @Override public Exception getException() { return error; }

        private static void post(Runnable r) {
            new Handler(Looper.getMainLooper()).post(r);
        }

        @Override public Task<T> addOnCompleteListener(OnCompleteListener<T> l) {
            post(() -> l.onComplete(this));
            return this;
        }

        @Override public Task<T> addOnSuccessListener(OnSuccessListener<? super T> l) {
            if (error == null) post(() -> l.onSuccess(result));
            return this;
        }

        @Override public Task<T> addOnFailureListener(OnFailureListener l) {
            if (error != null) post(() -> l.onFailure(error));
            return this;
        }
    }
}
