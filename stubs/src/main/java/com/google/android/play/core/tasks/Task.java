// Stand-in for Play Core's Task (com.google.android.play.core.tasks.Task): an asynchronous result
// that reports through success and failure listeners.
package com.google.android.play.core.tasks;

public abstract class Task<ResultT> {
    public abstract Task<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener);

    public abstract Task<ResultT> addOnFailureListener(OnFailureListener listener);
}
