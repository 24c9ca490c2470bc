/*
 * Wraps an RxJava Disposable as a download handle; dispose and isDisposed go straight to the
 * wrapped one.
 */
package com.briredor.download;

import io.reactivex.disposables.Disposable;

public class DownloadDisposable implements Disposable {

    private Disposable delegate;

    DownloadDisposable(Disposable delegate) {
        this.delegate = delegate;
    }

    @Override
    public void dispose() {
        delegate.dispose();
    }

    @Override
    public boolean isDisposed() {
        return delegate.isDisposed();
    }

}
