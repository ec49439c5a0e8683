/*
 * Models one order type at a foodspot, with its serving, pickup, delivery, tip and cash details,
 * read and written by Gson through the SerializedName keys and passed between Android components
 * as a Parcelable. The nested Type enum maps numeric ids to kinds of service, and setId uses it to
 * keep type in step with id. The parcel constructor reads values in exactly the order
 * writeToParcel writes them, with each nullable value preceded by a 0/1 presence flag, so the two
 * must always change together. equals, hashCode and toString are written out by hand over every
 * field.
 */
package com.dorrifen.sdk.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.Date
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

/**
 * With the defaults, a new instance is DINEIN with state DISABLED, so isDisabled is true until
 * state is set to ACTIVE.
 */
data class OrderType(
    private var id: Int = 0,

    @SerializedName("foodspot_id")
    var foodspotId: Long = 0,

    @SerializedName("serving_time_id")
    var servingTimeId: Long = 0,

    @SerializedName("type_id")
    var type: Type = Type.DINEIN,

    var state: State? = State.DISABLED,

    @SerializedName("customer_phone_number")
    var customerPhoneNumber: String? = null,

    @SerializedName("customer_account_vehicle_id")
    private var customerAccountVehicleId: String? = null,

    @SerializedName("pickup_at")
    var pickupAt: Date? = null,

    @SerializedName("pickup_asap")
    var isAsap: Boolean? = null,

    @SerializedName("delivery_info")
    var deliveryInfo: DeliveryAddress? = null,

    @SerializedName("delivery_asap")
    var deliveryAsap: Boolean? = null,

    @SerializedName("delivery_at")
    var deliveryAt: Date? = null,

    @SerializedName("trigger_type")
    var triggerType: Order.TriggerType? = null,

    @SerializedName("unpaid_pos_ticket_id")
    var unpaidPOSTicketId: Long? = null,

    @SerializedName("customer_cash_amount")
    private var customerCashAmount: Int = 0,

    @SerializedName("tip_max")
    var tipMax: Int = 0,

    @SerializedName("tip_default")
    var tipDefault: Int = 0,

    @SerializedName("tip")
    var tips: Tips? = null
) : Parcelable {

    fun getId(): Int = id

    /**
     * For example, setId(6) also sets type to TAKEOUT, while setId(5) stores 5 and keeps the
     * current type, since no Type entry has id 5.
     */
    fun setId(id: Int) {
        this.id = id
        // Keep the type in step with a known id; unknown ids leave it unchanged
        Type.getTypeFromId(id)?.let { type = it }
    }

    /**
     * Read from type, not from the id field, so the two can differ: after setId(6) then type =
     * CURBSIDE, getId() returns 6 but typeId returns 8.
     */
    val typeId: Int
        get() = type.id

    /**
     * Any state other than ACTIVE counts as disabled, including a null state.
     */
    val isDisabled: Boolean
        get() = state != State.ACTIVE

    fun setCustomerAccountVehicleId(customerAccountVehicleId: String?) {
        this.customerAccountVehicleId = customerAccountVehicleId
    }

    /**
     * True for exactly three types, ids 4, 6 and 8; every other type, DINEIN included, gives
     * false.
     */
    val isSmartOrderType: Boolean
        get() = type == Type.DINEIN_QS || type == Type.TAKEOUT || type == Type.CURBSIDE

    fun setCustomerCashAmount(cashAmount: Int) {
        customerCashAmount = cashAmount
    }

    /**
     * The SerializedName strings make Gson match these constants against "1", "4" and so on rather
     * than against the constant names; ids 2, 3 and 5 have no entry.
     */
    enum class Type(private val typeId: Int) {
        @SerializedName("1")
        DINEIN(1),

        @SerializedName("4")
        DINEIN_QS(4),

        @SerializedName("6")
        TAKEOUT(6),

        @SerializedName("7")
        DELIVERY(7),

        @SerializedName("8")
        CURBSIDE(8),

        @SerializedName("9")
        FOODSPOT(9),

        @SerializedName("10")
        CATERING_DELIVERY(10),

        @SerializedName("11")
        CATERING_PICKUP(11);

        val id: Int
            get() = typeId

        companion object {
            @JvmStatic
            fun getTypeFromId(typeId: Int): Type? {
                for (type in values()) {
                    if (type.typeId == typeId) {
                        return type
                    }
                }
                return null
            }
        }
    }

    /**
     * Must mirror writeToParcel field by field; if the order differs, the later reads take the
     * wrong values. The type string is required, so a null name fails at the !!, and an unknown
     * name makes valueOf throw IllegalArgumentException.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readLong(),
        parcel.readLong(),
        Type.valueOf(parcel.readString()!!),
        when (parcel.readInt()) { 0 -> null else -> State.valueOf(parcel.readString()!!) },
        parcel.readString(),
        parcel.readString(),
        parcel.readSerializable() as Date?,
        when (parcel.readInt()) { 0 -> null else -> parcel.readInt() != 0 },
        parcel.readParcelable(OrderType::class.java.classLoader),
        when (parcel.readInt()) { 0 -> null else -> parcel.readInt() != 0 },
        parcel.readSerializable() as Date?,
        when (parcel.readInt()) { 0 -> null else -> Order.TriggerType.valueOf(parcel.readString()!!) },
        when (parcel.readInt()) { 0 -> null else -> parcel.readLong() },
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        when (parcel.readInt()) { 0 -> null else -> Tips.CREATOR.createFromParcel(parcel) }
    )

    /**
     * A nullable Boolean costs two ints: isAsap = false writes 1 then 0, and a null isAsap writes
     * a single 0, which is what the reader's when branches expect.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with (parcel) {
            writeInt(id)
            writeLong(foodspotId)
            writeLong(servingTimeId)
            writeString(type.name)
            when (state) { null -> writeInt(0) ; else -> { writeInt(1) ; writeString(state!!.name) } }
            writeString(customerPhoneNumber)
            writeString(customerAccountVehicleId)
            writeSerializable(pickupAt)
            when (isAsap) { null -> writeInt(0) ; else -> { writeInt(1) ; writeInt(if (isAsap!!) 1 else 0) } }
            writeParcelable(deliveryInfo, flags)
            when (deliveryAsap) { null -> writeInt(0) ; else -> { writeInt(1) ; writeInt(if (deliveryAsap!!) 1 else 0) } }
            writeSerializable(deliveryAt)
            when (triggerType) { null -> writeInt(0) ; else -> { writeInt(1) ; writeString(triggerType!!.name) } }
            when (unpaidPOSTicketId) { null -> writeInt(0) ; else -> { writeInt(1) ; writeLong(unpaidPOSTicketId!!) } }
            writeInt(customerCashAmount)
            writeInt(tipMax)
            writeInt(tipDefault)
            // Tips is written inline through its own writeToParcel, without a class name, so the
            // reader has to call Tips.CREATOR directly after the flag rather than readParcelable.
            when (tips) { null -> writeInt(0) ; else -> { writeInt(1) ; tips!!.writeToParcel(this, flags) } }
        }
    }

    /**
     * Returns 0 because nothing written here is flagged as a file descriptor.
     */
    override fun describeContents(): Int = 0

    /**
     * Compares all 18 fields, the private ones included, matching the fields that hashCode folds
     * in, so equal objects give equal hashes.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OrderType) return false

        if (id != other.id) return false
        if (foodspotId != other.foodspotId) return false
        if (servingTimeId != other.servingTimeId) return false
        if (type != other.type) return false
        if (state != other.state) return false
        if (customerPhoneNumber != other.customerPhoneNumber) return false
        if (customerAccountVehicleId != other.customerAccountVehicleId) return false
        if (pickupAt != other.pickupAt) return false
        if (isAsap != other.isAsap) return false
        if (deliveryInfo != other.deliveryInfo) return false
        if (deliveryAsap != other.deliveryAsap) return false
        if (deliveryAt != other.deliveryAt) return false
        if (triggerType != other.triggerType) return false
        if (unpaidPOSTicketId != other.unpaidPOSTicketId) return false
        if (customerCashAmount != other.customerCashAmount) return false
        if (tipMax != other.tipMax) return false
        if (tipDefault != other.tipDefault) return false
        if (tips != other.tips) return false

        return true
    }

    /**
     * Folds each field with the multiplier 31, starting from id; a null field adds 0, Long and
     * Date fields go in through their own hashCode, and any Int overflow wraps. All fields are
     * mutable, so changing one after inserting the object into a hash-based set or map changes its
     * hash.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + foodspotId.hashCode()
        result = 31 * result + servingTimeId.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + (state?.hashCode() ?: 0)
        result = 31 * result + (customerPhoneNumber?.hashCode() ?: 0)
        result = 31 * result + (customerAccountVehicleId?.hashCode() ?: 0)
        result = 31 * result + (pickupAt?.hashCode() ?: 0)
        result = 31 * result + (isAsap?.hashCode() ?: 0)
        result = 31 * result + (deliveryInfo?.hashCode() ?: 0)
        result = 31 * result + (deliveryAsap?.hashCode() ?: 0)
        result = 31 * result + (deliveryAt?.hashCode() ?: 0)
        result = 31 * result + (triggerType?.hashCode() ?: 0)
        result = 31 * result + (unpaidPOSTicketId?.hashCode() ?: 0)
        result = 31 * result + customerCashAmount
        result = 31 * result + tipMax
        result = 31 * result + tipDefault
        result = 31 * result + (tips?.hashCode() ?: 0)
        return result
    }

    /**
     * Lists every field in declaration order, including the customer phone number and cash amount.
     */
    override fun toString(): String =
        "OrderType(id=$id, foodspotId=$foodspotId, servingTimeId=$servingTimeId, type=$type, " +
                "state=$state, customerPhoneNumber=$customerPhoneNumber, " +
                "customerAccountVehicleId=$customerAccountVehicleId, pickupAt=$pickupAt, " +
                "isAsap=$isAsap, deliveryInfo=$deliveryInfo, deliveryAsap=$deliveryAsap, " +
                "deliveryAt=$deliveryAt, triggerType=$triggerType, " +
                "unpaidPOSTicketId=$unpaidPOSTicketId, customerCashAmount=$customerCashAmount, " +
                "tipMax=$tipMax, tipDefault=$tipDefault, tips=$tips)"

    companion object {
        @JvmField
        val CREATOR= object : Parcelable.Creator<OrderType> {
            override fun createFromParcel(source: Parcel): OrderType = OrderType(source)
            override fun newArray(size: Int): Array<OrderType?> = arrayOfNulls(size)
        }
    }
}

/**
 * Getter-style access to [OrderType.type] for Kotlin callers written against the Java getter.
 */
fun OrderType.getType(): OrderType.Type = type
