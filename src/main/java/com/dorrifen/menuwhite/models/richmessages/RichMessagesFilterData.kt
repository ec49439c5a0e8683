/*
 * Holds one filter's title with mutable selected and unread flags.
 */
package com.dorrifen.menuwhite.models.richmessages

data class RichMessagesFilterData(
    var title: String,
    var selected: Boolean,
    var unread: Boolean
)
