package com.briredor.api;

/**
 * Receives the outcome of one server reply from ResultDispatcher.
 */
public abstract class ResultCallback<T> {

    public abstract void onSuccess(T data);

    public abstract void onError(int code, String msg);
}
