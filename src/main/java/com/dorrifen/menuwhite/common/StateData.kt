/*
 * The private constructor means instances come only from the three factories, each of which fills
 * just the field its status needs and leaves the others null.
 */
package com.dorrifen.menuwhite.common

/**
 * A value together with the state of the request that produces it: loading, success with data,
 * or error.
 */
class StateData<T> private constructor(
    val status: DataStatus,
    val data: T?,
    val error: Throwable?
) {

    enum class DataStatus {
        LOADING,
        SUCCESS,
        ERROR
    }

    companion object {
        fun <T> loading(): StateData<T> = StateData(DataStatus.LOADING, null, null)

        /**
         * With a nullable T, data can be null even on success, so status, not data, tells the
         * states apart.
         */
        fun <T> success(data: T): StateData<T> = StateData(DataStatus.SUCCESS, data, null)

        fun <T> error(error: Throwable): StateData<T> = StateData(DataStatus.ERROR, null, error)
    }
}
