/*
 * Holds the text and accessibility labels of the comment row.
 */
package com.dorrifen.menuwhite.adapters.data

data class CommentData(
    val label: String,
    val comment: String?,
    val cellContentDescription: String?,
    val titleContentDescription: String?,
    val messageContentDescription: String?
)
