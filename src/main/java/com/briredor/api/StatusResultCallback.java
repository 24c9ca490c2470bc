package com.briredor.api;

/**
 * A ResultCallback that also tells apart two failure states (see ResultDispatcher):
 * onUnauthorized() when the operation is not allowed yet (e.g. no bank card bound), and
 * onDataError(T) when the reply is a failure that still carries data (e.g. a withdrawal pending).
 */
public abstract class StatusResultCallback<T> extends ResultCallback<T> {

    public abstract void onUnauthorized();

    public abstract void onDataError(T data);
}
