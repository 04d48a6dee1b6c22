/*
 * Collects Rx subscriptions so they can all be cancelled at once.
 */
package com.app.nanjing.metro.launcher.util;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * 统一管理订阅,clearAll 取消并清空全部。
 */
public class ObserverResourceManager {
    private final CompositeDisposable disposables = new CompositeDisposable();

    public void add(Disposable disposable) {
        disposables.add(disposable);
    }

    public void clearAll() {
        // clear disposes every held subscription but leaves the container usable, so add still
        // works afterwards.
        disposables.clear();
    }
}
