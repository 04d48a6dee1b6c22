/*
 * Shared static timer support for the ticket screens. scheduleCallback starts an RxJava interval
 * whose ticks reach an IRxNext callback on the main thread. Each subscription goes into one
 * ObserverResourceManager, so disposeAll clears every timer at once. tickCount is a plain shared
 * counter that callers raise and reset themselves.
 */
package com.app.nanjing.metro.launcher.activity.ticket;

import android.support.annotation.NonNull;

import com.app.nanjing.metro.launcher.util.ObserverResourceManager;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class TimeCountInsideUtil {

    public static boolean timerEnabled = true;
    public static boolean refreshEnabled = true;
    /**
     * Read and written by NJTicketFragment and HZTicketFragment to rate-limit QR refreshes. It
     * starts at 1.
     */
    public static int tickCount = 1;
    /**
     * Collects the Disposable of every timer started by scheduleCallback.
     */
    public static ObserverResourceManager resourceManager =
            new ObserverResourceManager();

    /**
     * The first tick comes after one full interval, not at once. Example: intervalSeconds 30 calls
     * back at 30 s, 60 s, … with values 0, 1, …. The timer runs until it is disposed through
     * resourceManager.
     */
    public static void scheduleCallback(
            int intervalSeconds,
            IRxNext callback
    ) {

        // Emits every intervalSeconds seconds and delivers the value on the main thread, so callbacks
        // may touch views.
        Observable.interval(intervalSeconds, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Observer<Object>() {
                            @Override
                            public void onSubscribe(
                                    @NonNull Disposable d
                            ) {
                                // Registered at subscribe time, so disposeAll can cancel a timer
                                // even before its first tick.
                                resourceManager.add(d);
                            }

                            @Override
                            public void onNext(
                                    @NonNull Object value
                            ) {
                                // Observable.interval emits Long values, so this cast always
                                // holds.
                                dispatch((Long) value);
                            }

                            @Override
                            public void onError(
                                    @NonNull Throwable e
                            ) {

                            }

                            @Override
                            public void onComplete() {

                            }

                            public void dispatch(
                                    @NonNull Long value
                            ) {
                                // A null callback just lets the timer tick with no effect.
                                if (callback != null)
                                    callback.doNext(value);
                            }
                        }
                );

    }

    /**
     * Acts on the shared manager, so it affects timers started by any caller, not just the current
     * screen.
     */
    public static void disposeAll() {
        resourceManager.clearAll();
    }

    /**
     * Receives the zero-based tick index from the interval.
     */
    public interface IRxNext {
        void doNext(long num);
    }

    public interface CompleteListener {
        void onComplete();
    }

}
