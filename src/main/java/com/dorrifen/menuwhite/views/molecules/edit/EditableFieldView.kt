/*
 * Presents a field row from the editable_field layout: a value text, a hint text, a divider and an
 * edit icon. Each public property reads and writes its child view directly and stores nothing
 * itself. The init block inflates the layout and then runs initView, which finds the children,
 * colors the divider with the passive input color and gives the icon both the brand asset named
 * "edit" and the edit drawable from DrawablesUtil.
 */
package com.dorrifen.menuwhite.views.molecules.edit

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.utils.DrawablesUtil
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.views.elements.imageview.MenuImageView
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView
import com.dorrifen.sdk.brandresources.BrandResourceManager

class EditableFieldView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private lateinit var root: View
    private lateinit var textView: MenuTextView
    private lateinit var hintView: MenuTextView
    private lateinit var editIcon: MenuImageView

    /**
     * These properties are declared above init, but they have no backing field and only touch the
     * children when accessed. By then the constructor has already run init and set the lateinit
     * views.
     */
    var fieldText: CharSequence
        get() {
            return textView.text
        }
        set(value) {
            textView.text = value
        }

    var hintText: CharSequence
        get() {
            return hintView.text
        }
        set(value) {
            hintView.text = value
        }

    var fieldContentDescription: CharSequence?
        get() {
            return textView.contentDescription
        }
        set(value) {
            textView.contentDescription = value
        }

    var hintContentDescription: CharSequence?
        get() {
            return hintView.contentDescription
        }
        set(value) {
            hintView.contentDescription = value
        }

    var editIconContentDescription: CharSequence?
        get() {
            return editIcon.contentDescription
        }
        set(value) {
            editIcon.contentDescription = value
        }

    init {
        // root is this view, since inflate returns the parent once it has attached the layout to
        // it.
        root = inflate(context, R.layout.editable_field, this)
        initView()
    }

    private fun initView() {
        textView = root.findViewById(R.id.value_field)
        hintView = root.findViewById(R.id.hint_top_text)
        root.findViewById<View>(R.id.view_divider).setBackgroundColor(ResourceManager.getInputPassive(context))

        editIcon = root.findViewById(R.id.edit_icon)
        editIcon.setImage(
            BrandResourceManager.get().getAsset(context, "edit"),
            DrawablesUtil.getDrawableIconEdit(context));
    }
}
