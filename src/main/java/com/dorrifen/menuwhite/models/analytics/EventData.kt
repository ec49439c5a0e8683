/*
 * Holds one analytics event built through Builder, which collects attributes into
 * insertion-ordered maps and copies them on build. When the event is logged, getEventName resolves
 * the type's resource and getAttributes appends the cart item's product attributes. Both need a
 * Context to produce names. Without one, the event name falls back to the type's constant name and
 * the product attributes are left out.
 */
package com.dorrifen.menuwhite.models.analytics

import android.content.Context
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.models.analytics.type.IType
import com.dorrifen.sdk.models.items.ItemInterface

/**
 * One analytics event: its type, the custom attributes in the order they were added, the user
 * attributes it updates and, for cart events, the item concerned. Names are string resources,
 * resolved with a Context when logged.
 */
class EventData private constructor(
    val type: IType,
    val customAttributes: Map<String, String>,
    val userAttributes: Map<String, String>,
    val cartItem: ItemInterface?,
    val currencyCode: String?
) {

    /**
     * With a null Context, IType.value returns an empty string, so an OrderType.ADD_ITEM_TO_CART
     * event is then named ADD_ITEM_TO_CART. The same fallback applies if the resource itself
     * resolves to an empty string.
     */
    fun getEventName(context: Context?): String = type.value(context).ifEmpty { type.toString() }

    /**
     * The custom attributes followed by the product attributes of the cart item, if any.
     */
    fun getAttributes(context: Context?): Map<String, String> {
        // Works on a copy, so appending product attributes never changes the stored
        // customAttributes. A custom attribute whose name equals a product attribute name is
        // overwritten by the item's value.
        val attributes = LinkedHashMap(customAttributes)
        val item = cartItem
        if (item != null && context != null) {
            attributes[context.getString(R.string.analytics_event_attribute_product_id)] = item.id.toString()
            attributes[context.getString(R.string.analytics_event_attribute_product_name)] = item.name
            attributes[context.getString(R.string.analytics_event_attribute_product_quantity)] = item.quantity.toString()
            currencyCode?.let {
                attributes[context.getString(R.string.analytics_event_attribute_product_currency)] = it
            }
        }
        return attributes
    }

    override fun toString(): String =
        "EventData(type=$type, attributes=$customAttributes, userAttributes=$userAttributes, cartItem=${cartItem?.id})"

    class Builder(private val type: IType) {
        private val customAttributes = LinkedHashMap<String, String>()
        private val userAttributes = LinkedHashMap<String, String>()
        private var cartItem: ItemInterface? = null
        private var currencyCode: String? = null

        /**
         * A later value for the same name replaces the earlier one; a missing name or value is
         * not added.
         */
        fun addCustomAttribute(name: String?, value: String?): Builder {
            if (name != null && value != null) {
                // Re-adding a name replaces its value but keeps its original position: adding a=1,
                // b=2 and then a=3 leaves the order a=3, b=2.
                customAttributes[name] = value
            }
            return this
        }

        fun addCustomAttributes(attributes: Map<String, String>?): Builder {
            attributes?.forEach { (name, value) -> addCustomAttribute(name, value) }
            return this
        }

        /**
         * A property of the customer's profile that this event changes, for example the e-mail.
         */
        fun addUserAttribute(name: String?, value: String?): Builder {
            if (name != null && value != null) {
                userAttributes[name] = value
            }
            return this
        }

        fun addCartItem(item: ItemInterface?, currencyCode: String?): Builder {
            this.cartItem = item
            this.currencyCode = currencyCode
            return this
        }

        fun build(): EventData =
            EventData(type, LinkedHashMap(customAttributes), LinkedHashMap(userAttributes), cartItem, currencyCode)
    }
}
