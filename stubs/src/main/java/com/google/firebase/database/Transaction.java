// Stand-in for Firebase's realtime database: transaction results and handler.
package com.google.firebase.database;

public class Transaction {
    public static Result success(MutableData data) {
        return new Result(true, data.value);
    }

    public static Result abort() {
        return new Result(false, null);
    }

    /**
     * Firebase's Result has a public isSuccess(); this one keeps its outcome in package-private
     * fields instead.
     */
    public static class Result {
        final boolean success;
        final Object value;

        Result(boolean success, Object value) {
            this.success = success;
            this.value = value;
        }
    }

    public interface Handler {
        Result doTransaction(MutableData data);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot snapshot);
    }
}
