/*
 * Manages the rich message inbox around one cached list, allMessages, and an unread-only flag.
 * Every successful load replaces the cache. publishMessages applies the flag and posts either the
 * list or the empty event, plus the mark-all visibility and the loader signal. Deletes and read
 * marks go through the core module and then update the cache, republish or reload. Drill-down
 * links and mark-all read the cache, so they act on whatever the latest load fetched.
 */
package com.dorrifen.menuwhite.viewmodels.richmessages

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorrifen.menuwhite.common.SingleLiveEvent
import com.dorrifen.sdk.models.richmessages.Cta
import com.dorrifen.sdk.models.richmessages.CtaUrlType
import com.dorrifen.sdk.models.richmessages.RichMessage
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.MarkRichMessageAsReadBody

/**
 * The customer's inbox: loads the messages, filters them to the unread ones on request, marks
 * them read, deletes them and turns their calls to action into navigation events.
 */
class RichMessagesViewModel(private val coreModule: MenuCoreModule) : ViewModel() {

    private val _richMessages = MutableLiveData<List<RichMessage>>()

    /**
     * Renames the JVM getter so it does not clash with the getRichMessages() load function.
     */
    @get:JvmName("getRichMessagesData")
    val richMessages: LiveData<List<RichMessage>> = _richMessages

    private val _emptyList = SingleLiveEvent<Void>()
    val emptyList: LiveData<Void> = _emptyList

    private val _showMarkAllAsRead = MutableLiveData<Boolean>()
    val showMarkAllAsRead: LiveData<Boolean> = _showMarkAllAsRead

    private val _hideLoader = SingleLiveEvent<Void>()
    val hideLoader: LiveData<Void> = _hideLoader

    private val _numberOfUnreadRichMessages = MutableLiveData<Int>()
    val numberOfUnreadRichMessages: LiveData<Int> = _numberOfUnreadRichMessages

    private val _onClickOnDeepLink = SingleLiveEvent<String>()
    val onClickOnDeepLink: LiveData<String> = _onClickOnDeepLink

    private val _onClickOnInternalWebLink = SingleLiveEvent<String>()
    val onClickOnInternalWebLink: LiveData<String> = _onClickOnInternalWebLink

    private val _onClickOnExternalWebLink = SingleLiveEvent<String>()
    val onClickOnExternalWebLink: LiveData<String> = _onClickOnExternalWebLink

    private val _onClickOnVideoMessage = SingleLiveEvent<String>()
    val onClickOnVideoMessage: LiveData<String> = _onClickOnVideoMessage

    private val _messageWasDeleted = SingleLiveEvent<Void>()
    val messageWasDeleted: LiveData<Void> = _messageWasDeleted

    private val _onClickedOnMessage = SingleLiveEvent<RichMessage>()
    val onClickedOnMessage: LiveData<RichMessage> = _onClickedOnMessage

    /**
     * Everything loaded, unfiltered; empty until the first successful load.
     */
    private var allMessages: List<RichMessage> = emptyList()
    private var onlyUnread = false

    /**
     * Loads the inbox and shows it with the current filter. A failed load shows what was loaded
     * before, which is nothing the first time.
     */
    fun getRichMessages() {
        coreModule.getRichMessages({ response ->
            allMessages = response.richMessages.orEmpty()
            publishMessages()
        }, {
            publishMessages()
        })
    }

    fun getUnreadMessages(unread: Boolean) {
        // Only changes the filter and republishes the cached list; no request is made.
        onlyUnread = unread
        publishMessages()
    }

    /**
     * Counts the unread messages for the inbox badge; a customer without the inbox has none.
     */
    fun getNumberOfUnreadMessages() {
        // Signed-out customers, or brands without the feature, get 0 with no request.
        if (!coreModule.isLoggedIn || !coreModule.hasRichMessagesFeature()) {
            _numberOfUnreadRichMessages.postValue(0)
            return
        }
        // Also refreshes the cache but does not republish, so the shown list changes only at the
        // next publish.
        coreModule.getRichMessages({ response ->
            allMessages = response.richMessages.orEmpty()
            _numberOfUnreadRichMessages.postValue(allMessages.count { it.isUnread })
        }, {
            // On failure the count comes from the cache, which is 0 before any load.
            _numberOfUnreadRichMessages.postValue(allMessages.count { it.isUnread })
        })
    }

    fun onClickOnMessage(message: RichMessage) {
        _onClickedOnMessage.postValue(message)
    }

    fun onClickedOnVideoMessage(videoUrl: String) {
        _onClickOnVideoMessage.postValue(videoUrl)
    }

    /**
     * A drill-down link names the message to open by its id.
     */
    fun onButtonClicked(cta: Cta?) {
        val link = cta?.link ?: return
        when (cta.type) {
            CtaUrlType.EXTERNAL_WEB_LINK -> _onClickOnExternalWebLink.postValue(link)
            CtaUrlType.INTERNAL_WEB_LINK -> _onClickOnInternalWebLink.postValue(link)
            CtaUrlType.DEEP_LINK -> _onClickOnDeepLink.postValue(link)
            // Example: the link " 42 " trims to 42 and opens the loaded message with id 42. A
            // non-numeric link, or an id not in the cache, does nothing.
            CtaUrlType.DRILL_DOWN -> link.trim().toLongOrNull()?.let { messageId ->
                allMessages.firstOrNull { it.id == messageId }?.let { _onClickedOnMessage.postValue(it) }
            }
            else -> Unit
        }
    }

    fun onClickDeleteMessage(messageId: Long?) {
        if (messageId == null) return
        coreModule.deleteRichMessage(messageId, {
            // The message leaves the cache only after the server confirms, without republishing;
            // the screen learns of it through messageWasDeleted.
            allMessages = allMessages.filter { it.id != messageId }
            _messageWasDeleted.call()
        }, {
            // A failed delete republishes the unchanged cache.
            publishMessages()
        })
    }

    /**
     * Reloads the inbox once the server has marked every unread message read.
     */
    fun onClickMarkAllAsRead() {
        val unreadIds = allMessages.filter { it.isUnread }.map { it.id }
        // With nothing unread, no request is sent.
        if (unreadIds.isEmpty()) return
        coreModule.markRichMessagesAsRead(MarkRichMessageAsReadBody(unreadIds), {
            // Reloads rather than editing the cache, so the read flags come from the server.
            getRichMessages()
        }, {
            publishMessages()
        })
    }

    fun callOnMarkAsReadForSingleMessage(message: RichMessage) {
        if (!message.isUnread) return
        coreModule.markRichMessagesAsRead(MarkRichMessageAsReadBody(listOf(message.id)), {
            // Only the badge count is refreshed; a failure is ignored because no error callback is
            // given.
            getNumberOfUnreadMessages()
        }, null)
    }

    private fun publishMessages() {
        // Example: three messages with one unread and the filter on shows that one; with none
        // unread, emptyList fires instead.
        val shown = if (onlyUnread) allMessages.filter { it.isUnread } else allMessages
        // When the view is empty the list LiveData is not posted, so it keeps the previous list
        // for late observers.
        if (shown.isEmpty()) {
            _emptyList.call()
        } else {
            _richMessages.postValue(shown)
        }
        // Based on the whole cache, not the filtered view.
        _showMarkAllAsRead.postValue(allMessages.any { it.isUnread })
        // Fires after every publish, success or failure, so the loader always closes.
        _hideLoader.call()
    }
}
