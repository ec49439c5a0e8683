/*
 * Extends BaseCoordinator with callbacks for a selected message, video URL and internal link.
 */
package com.dorrifen.menuwhite.coordinators

import com.dorrifen.sdk.models.richmessages.RichMessage

interface InboxCoordinator : BaseCoordinator {
    fun onMessageSelected(richMessage: RichMessage)

    fun onClickOnVideoMessage(url: String)

    fun onInternalLinkSelected(url: String)
}
