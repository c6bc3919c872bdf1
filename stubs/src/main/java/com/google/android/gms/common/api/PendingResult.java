// Stand-in for Google Play services' PendingResult: a result delivered to a callback later.
package com.google.android.gms.common.api;

public abstract class PendingResult<R> {
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
