package com.briredor.download;

/**
 * Forwards both calls to the wrapped disposable; only this package can construct one.
 */
public class DownloadDisposable implements a.a.b.b_2 {

    private a.a.b.b_2 delegate;

    DownloadDisposable(a.a.b.b_2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public void a() {
        delegate.a();
    }

    @Override
    public boolean b() {
        return delegate.b();
    }

}
