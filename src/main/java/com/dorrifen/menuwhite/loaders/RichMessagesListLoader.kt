/*
 * Keeps a companion-held instance and one LiveData of messages. Reading richMessages starts a load
 * and returns that LiveData, so all observers share the stream, and each read refreshes the list
 * that all of them see.
 */
package com.dorrifen.menuwhite.loaders

import androidx.lifecycle.MutableLiveData
import com.dorrifen.sdk.models.richmessages.RichMessage
import com.dorrifen.sdk.modules.MenuCoreModule

/**
 * Loads the customer's rich messages (inbox) for the home screen into one shared LiveData.
 */
class RichMessagesListLoader private constructor() {

    companion object {
        private var instance: RichMessagesListLoader? = null

        /**
         * Every post is a newly built list, so a later load never changes a list an observer
         * already received.
         */
        private val messages: MutableLiveData<MutableList<RichMessage>> = MutableLiveData()

        fun get(): RichMessagesListLoader {
            return instance ?: RichMessagesListLoader().also { instance = it }
        }
    }

    /**
     * Each read starts a fresh request; a disabled feature or a failed request posts an empty list.
     */
    val richMessages: MutableLiveData<MutableList<RichMessage>>
        get() {
            // This side effect runs on every property read, including a read made only to attach
            // another observer.
            callRichMessagesApi()
            return messages
        }

    private fun callRichMessagesApi() {
        val coreModule = MenuCoreModule.get()
        // With the feature off, no request is made and observers get an empty list.
        if (coreModule.hasRichMessagesFeatureEnabled()) {
            // A null message list in the response becomes an empty list; errors are dropped and
            // also post an empty list.
            coreModule.getRichMessages({ response ->
                messages.postValue(response.getRichMessages()?.toMutableList() ?: mutableListOf())
            }, { _ ->
                messages.postValue(mutableListOf())
            })
        } else {
            messages.postValue(mutableListOf())
        }
    }
}
