/*
 * Declares setters for filling one item view: image URL with a keep-container flag, texts, count,
 * click listener and enabled state.
 */
package com.dorrifen.menuwhite.common.customization

import android.view.View

interface ItemHolder {

    fun setImageUrl(url: String?, keepContainer: Boolean)

    fun setTitle(title: CharSequence?)

    fun setDescription(description: String?)

    fun setTagText(tag: CharSequence?)

    fun setCount(count: Int)

    fun setOnClickListener(listener: View.OnClickListener?)

    fun setEnabled(isEnabled: Boolean)

    fun setInfo(info: String?)
}
