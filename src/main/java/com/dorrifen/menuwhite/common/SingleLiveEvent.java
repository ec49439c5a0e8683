/*
 * Each observer is wrapped in a lambda that forwards a value only if it can flip pending from true
 * to false, and setValue raises pending before handing the value to MutableLiveData. The first
 * wrapper to run consumes the event, so other observers and re-deliveries after a lifecycle
 * restart find the flag false and get nothing.
 */
package com.dorrifen.menuwhite.common;

import android.util.Log;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * LiveData that hands each new value to one observer once, so events such as navigation or a
 * dialog are not repeated after a configuration change. Only one observer is told of a change.
 */
public class SingleLiveEvent<T> extends MutableLiveData<T> {

    private static final String TAG = "SingleLiveEvent";

    /**
     * Set by every setValue and cleared by the first wrapper that sees it, so a value re-delivered
     * on resubscription is dropped.
     */
    private final AtomicBoolean pending = new AtomicBoolean(false);

    @MainThread
    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull final Observer<? super T> observer) {
        if (hasActiveObservers()) {
            // Only a warning: the extra observer is still registered, but it competes for the same
            // flag.
            Log.w(TAG, "Multiple observers registered but only one will be notified of changes.");
        }
        super.observe(owner, t -> {
            // compareAndSet makes the check and the reset one step, so of several wrappers only
            // the first to run calls its observer.
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t);
            }
        });
    }

    @MainThread
    @Override
    public void setValue(@Nullable T t) {
        // Raised before super.setValue because LiveData dispatches to active observers inside that
        // call; the reverse order would let them see false and skip the value.
        pending.set(true);
        super.setValue(t);
    }

    /**
     * Fires the event without a value, for events where only the occurrence matters.
     */
    @MainThread
    public void call() {
        // The null is still delivered once, since pending is set whatever the value is.
        setValue(null);
    }
}
