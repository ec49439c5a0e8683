/*
 * Each post method wraps its argument with the matching StateData factory and passes it to
 * postValue, which delivers on the main thread.
 */
package com.dorrifen.menuwhite.common

import androidx.lifecycle.MutableLiveData

/**
 * LiveData of a request's StateData; the post methods may be called from any thread.
 */
class StateLiveData<T> : MutableLiveData<StateData<T>>() {

    fun postLoading() {
        // postValue keeps only the latest value until the main thread runs, so a loading followed
        // quickly by success may reach observers as success alone.
        postValue(StateData.loading())
    }

    fun postSuccess(data: T) {
        postValue(StateData.success(data))
    }

    fun postError(error: Throwable) {
        postValue(StateData.error(error))
    }
}
