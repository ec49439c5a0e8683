/*
 * Gson fills the id and payment method type from the venue JSON. The Parcelable code lets the
 * object travel with its venue between Android components: it writes the id and then the type's
 * ordinal, and the Parcel constructor reads them back in that same order.
 */
package com.dorrifen.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A payment method type a venue accepts; part of the venue, so it is parcelled with it.
 */
public class AvailablePaymentMethod implements Parcelable {

    private long id;
    @SerializedName("payment_method_type")
    private PaymentMethod.Type paymentMethodType;

    public AvailablePaymentMethod() {
    }

    public long getId() {
        return id;
    }

    public PaymentMethod.Type getPaymentMethodType() {
        return paymentMethodType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        // -1 stands for a missing type and any other value is the constant's position, so
        // PaymentMethod.Type must keep the same constant order for a parcel to read back as
        // written.
        dest.writeInt(this.paymentMethodType == null ? -1 : this.paymentMethodType.ordinal());
    }

    protected AvailablePaymentMethod(Parcel in) {
        this.id = in.readLong();
        int tmpType = in.readInt();
        this.paymentMethodType = tmpType == -1 ? null : PaymentMethod.Type.values()[tmpType];
    }

    public static final Parcelable.Creator<AvailablePaymentMethod> CREATOR = new Parcelable.Creator<AvailablePaymentMethod>() {
        @Override
        public AvailablePaymentMethod createFromParcel(Parcel source) {
            return new AvailablePaymentMethod(source);
        }

        @Override
        public AvailablePaymentMethod[] newArray(int size) {
            return new AvailablePaymentMethod[size];
        }
    };
}
