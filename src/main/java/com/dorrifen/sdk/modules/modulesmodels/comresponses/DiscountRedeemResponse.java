/*
 * Holds a redemption code and its expiry and can travel through an Android Parcel. Writing reads
 * both values through the getters from the data object. Reading builds a fresh payload object and
 * stores it with setData, so a restored instance answers the getters the same way one built by
 * Gson does.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * The code shown at the cash register for a redeemed discount, valid until expiringAt. Only the
 * payload is parceled; the envelope's code and message are not.
 */
public class DiscountRedeemResponse extends BaseResponse<DiscountRedeemResponse> implements Parcelable {

    @SerializedName("redemption_code")
    private String redemptionCode;
    @SerializedName("expiring_at")
    private Date expiringAt;

    /**
     * Used by Gson and by the Parcel constructor; until data is set, the getters throw
     * NullPointerException.
     */
    public DiscountRedeemResponse() {
    }

    protected DiscountRedeemResponse(Parcel in) {
        DiscountRedeemResponse payload = new DiscountRedeemResponse();
        payload.redemptionCode = in.readString();
        // A null date is written as -1.
        long expiringTime = in.readLong();
        payload.expiringAt = expiringTime == -1 ? null : new Date(expiringTime);
        setData(payload);
    }

    public String getRedemptionCode() {
        return getData().redemptionCode;
    }

    public Date getExpiringAt() {
        return getData().expiringAt;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the string first and then the long, in the same order the Parcel constructor
        // reads them back.
        dest.writeString(getRedemptionCode());
        Date expiring = getExpiringAt();
        dest.writeLong(expiring != null ? expiring.getTime() : -1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DiscountRedeemResponse> CREATOR = new Creator<DiscountRedeemResponse>() {
        @Override
        public DiscountRedeemResponse createFromParcel(Parcel in) {
            return new DiscountRedeemResponse(in);
        }

        @Override
        public DiscountRedeemResponse[] newArray(int size) {
            return new DiscountRedeemResponse[size];
        }
    };
}
