/*
 * Holds the app's own part of a push notice and moves it between JSON and Android Parcels. Gson
 * fills the fields through their SerializedName keys, and the nested Event enum reads each event
 * name in lower or upper case. writeToParcel and the Parcel constructor are a pair: they must
 * write and read the same fields in the same order, and the event travels as its enum ordinal.
 * CREATOR is how Android rebuilds an instance, for example from Intent extras.
 */
package com.dorrifen.sdk.pushnotifications.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The app's own part of a push notice: what happened (event), for which order, and the links it
 * carries. Parsed from the "custom" JSON of a data message or filled from plain notice fields.
 */
public class Custom implements Parcelable {

    /**
     * Stays null when the JSON has no event key, and is then written to a Parcel as -1.
     */
    @SerializedName("event")
    private Event event;
    @SerializedName("title")
    private String title;
    /**
     * A primitive, so a notice without order_id leaves it at 0 rather than null.
     */
    @SerializedName("order_id")
    private long orderId;
    @SerializedName("notification_id")
    private int notificationId;
    @SerializedName("feedback_app_url")
    private String feedbackAppUrl;
    @SerializedName("deep_link_url")
    private String deepLinkUrl;
    @SerializedName("referral_benefit_type")
    private String referralBenefitType;
    @SerializedName("received_timestamp")
    private long receivedTimestamp;

    public Custom() {
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public String getFeedbackAppUrl() {
        return feedbackAppUrl;
    }

    public String getDeepLinkUrl() {
        return deepLinkUrl;
    }

    public String getReferralBenefitType() {
        return referralBenefitType;
    }

    public long getReceivedTimestamp() {
        return receivedTimestamp;
    }

    public void setReceivedTimestamp(long receivedTimestamp) {
        this.receivedTimestamp = receivedTimestamp;
    }

    /**
     * value is the name Gson writes, and alternate lets it also read the upper-case form, so both
     * "refund" and "REFUND" give REFUND. The parcel code sends constants by ordinal, so the writer
     * and the reader must see the same constant order.
     */
    public enum Event {
        @SerializedName(value = "canceled", alternate = {"CANCELED"})
        CANCELED,
        @SerializedName(value = "deeplink", alternate = {"DEEPLINK"})
        DEEPLINK,
        @SerializedName(value = "in_venue", alternate = {"IN_VENUE"})
        IN_VENUE,
        @SerializedName(value = "i_am_here_nudge", alternate = {"I_AM_HERE_NUDGE"})
        I_AM_HERE_NUDGE,
        @SerializedName(value = "punch_notification", alternate = {"PUNCH_NOTIFICATION"})
        PUNCH_NOTIFICATION,
        @SerializedName(value = "referral_success", alternate = {"REFERRAL_SUCCESS"})
        REFERRAL_SUCCESS,
        @SerializedName(value = "refund", alternate = {"REFUND"})
        REFUND,
        @SerializedName(value = "system", alternate = {"SYSTEM"})
        SYSTEM,
        @SerializedName(value = "unknown", alternate = {"UNKNOWN"})
        UNKNOWN
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ordinals start at 0, so -1 cannot clash with a real event and marks a null one.
        dest.writeInt(this.event == null ? -1 : this.event.ordinal());
        // Each field from here on must follow the order in which the Parcel constructor reads it;
        // a new field goes at the same spot in both.
        dest.writeString(this.title);
        dest.writeLong(this.orderId);
        dest.writeInt(this.notificationId);
        dest.writeString(this.feedbackAppUrl);
        dest.writeString(this.deepLinkUrl);
        dest.writeString(this.referralBenefitType);
        dest.writeLong(this.receivedTimestamp);
    }

    protected Custom(Parcel in) {
        int eventOrdinal = in.readInt();
        // -1 goes back to null, and any other value indexes Event.values(); for example, 6 gives
        // REFUND.
        this.event = eventOrdinal == -1 ? null : Event.values()[eventOrdinal];
        this.title = in.readString();
        this.orderId = in.readLong();
        this.notificationId = in.readInt();
        this.feedbackAppUrl = in.readString();
        this.deepLinkUrl = in.readString();
        this.referralBenefitType = in.readString();
        this.receivedTimestamp = in.readLong();
    }

    /**
     * Android looks up this field by the name CREATOR to rebuild Custom objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<Custom> CREATOR = new Parcelable.Creator<Custom>() {
        @Override
        public Custom createFromParcel(Parcel source) {
            return new Custom(source);
        }

        @Override
        public Custom[] newArray(int size) {
            return new Custom[size];
        }
    };
}
