/*
 * Wraps a one-argument function as a lifecycle Observer, passing each changed value straight to
 * it, and counts two such adapters as equal when they wrap the same function.
 */
package com.dorrifen.menuwhite.fragments.menufragments

import androidx.lifecycle.Observer

import kotlin.Function
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionAdapter

internal class MenuFragmentObserverAdapter internal constructor(private val function: Function1<Any?, Unit?>) :
    Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    /**
     * Equality and hashCode both rest on the wrapped function, so they stay consistent wherever
     * adapters are compared or used as keys.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is Observer<*>
            && other is FunctionAdapter
        ) functionDelegate == other.functionDelegate else false
    }

    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }

    override fun getFunctionDelegate(): Function<*> = function
}
