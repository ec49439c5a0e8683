/*
 * Holds the pricing breakdown of an order, filled by Gson from snake_case JSON keys, and carries
 * it between Android components as a Parcelable. Gson fills the fields directly, and the getters
 * and setters expose them. writeToParcel and the Parcel constructor copy every field through a
 * Parcel in one fixed order, and CREATOR uses that order to rebuild instances. Amount-like fields
 * mix float, int and long types, so each is parcelled with the matching typed write and read call.
 */
package com.dorrifen.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class Calculations implements Parcelable {

    @SerializedName("tax_exemption")
    private float taxExemption;
    @SerializedName("calculation_method")
    private String calculationMethod;
    /**
     * These fields have no annotation, so Gson's default naming matches total, subtotal, discount,
     * tip and tax by their field names.
     */
    private float total;
    private float subtotal;
    private float discount;
    private float tip;
    @SerializedName("tip_rate")
    private float tipRate;
    @SerializedName("delivery_fee")
    private int deliveryFee;
    @SerializedName("tip_tax_rate")
    private float tipTaxRate;
    private float tax;
    @SerializedName("tax_rates")
    private HashMap<String, Double> taxRates;
    @SerializedName("loyalty_info")
    private LoyaltyInfo loyaltyInfo;
    @SerializedName("minimum_surcharge")
    private long minimumSurcharge;
    private long subsidy;
    @SerializedName("amount_for_payment")
    private long amountForPayment;
    @SerializedName("preparation_time")
    private int preparationTime;

    public String getCalculationMethod() {
        return calculationMethod;
    }

    public void setCalculationMethod(String calculationMethod) {
        this.calculationMethod = calculationMethod;
    }

    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public float getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(float subtotal) {
        this.subtotal = subtotal;
    }

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public float getTip() {
        return tip;
    }

    public void setTip(float tip) {
        this.tip = tip;
    }

    public float getTipRate() {
        return tipRate;
    }

    public void setTipRate(float tipRate) {
        this.tipRate = tipRate;
    }

    public float getTipTaxRate() {
        return tipTaxRate;
    }

    public void setTipTaxRate(float tipTaxRate) {
        this.tipTaxRate = tipTaxRate;
    }

    public float getTax() {
        return tax;
    }

    public void setTax(float tax) {
        this.tax = tax;
    }

    public float getTaxExemption() {
        return taxExemption;
    }

    public void setTaxExemption(float taxExemption) {
        this.taxExemption = taxExemption;
    }

    public List<String> getTaxRates() {
        // Returns a fresh list of the map's keys only, so callers can change the list without
        // touching this object. If the JSON had no tax_rates, the result is an empty list rather
        // than null. The order follows HashMap iteration, which is unspecified.
        return new ArrayList<>(taxRates != null ? taxRates.keySet() : new HashSet<String>());
    }

    public LoyaltyInfo getLoyaltyInfo() {
        return loyaltyInfo;
    }

    public void setLoyaltyInfo(LoyaltyInfo loyaltyInfo) {
        this.loyaltyInfo = loyaltyInfo;
    }

    public int getDeliveryFee() {
        return deliveryFee;
    }

    public void setDeliveryFee(int deliveryFee) {
        this.deliveryFee = deliveryFee;
    }

    public long getMinimumSurcharge() {
        return minimumSurcharge;
    }

    public void setMinimumSurcharge(long minimumSurcharge) {
        this.minimumSurcharge = minimumSurcharge;
    }

    public long getSubsidy() {
        return subsidy;
    }

    public void setSubsidy(long subsidy) {
        this.subsidy = subsidy;
    }

    public long getAmountForPayment() {
        return amountForPayment;
    }

    public void setAmountForPayment(long amountForPayment) {
        this.amountForPayment = amountForPayment;
    }

    public int getPreparationTime() {
        return preparationTime;
    }

    public void setPreparationTime(int preparationTime) {
        this.preparationTime = preparationTime;
    }

    /**
     * With this no-arg constructor present, Gson uses it before filling fields. Numbers start at
     * zero and references at null until set.
     */
    public Calculations() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.calculationMethod);
        dest.writeFloat(this.total);
        dest.writeFloat(this.subtotal);
        dest.writeFloat(this.discount);
        dest.writeFloat(this.tip);
        dest.writeFloat(this.tipRate);
        dest.writeInt(this.deliveryFee);
        dest.writeFloat(this.tipTaxRate);
        dest.writeFloat(this.tax);
        // HashMap is Serializable, so the whole map, or null, is written through Java
        // serialization.
        dest.writeSerializable(this.taxRates);
        dest.writeParcelable(this.loyaltyInfo, flags);
        dest.writeLong(this.minimumSurcharge);
        dest.writeLong(this.subsidy);
        dest.writeLong(this.amountForPayment);
        dest.writeInt(this.preparationTime);
        dest.writeFloat(this.taxExemption);
    }

    /**
     * Reads fields back in exactly the order writeToParcel wrote them. A mismatch would shift
     * every later value; for example, total would receive the float written for subtotal.
     */
    protected Calculations(Parcel in) {
        this.calculationMethod = in.readString();
        this.total = in.readFloat();
        this.subtotal = in.readFloat();
        this.discount = in.readFloat();
        this.tip = in.readFloat();
        this.tipRate = in.readFloat();
        this.deliveryFee = in.readInt();
        this.tipTaxRate = in.readFloat();
        this.tax = in.readFloat();
        // The cast is unchecked and matches the HashMap that writeToParcel stored.
        this.taxRates = (HashMap<String, Double>) in.readSerializable();
        // The LoyaltyInfo class loader lets the Parcel instantiate the nested object. A null
        // written by writeParcelable reads back as null.
        this.loyaltyInfo = in.readParcelable(LoyaltyInfo.class.getClassLoader());
        this.minimumSurcharge = in.readLong();
        this.subsidy = in.readLong();
        this.amountForPayment = in.readLong();
        this.preparationTime = in.readInt();
        this.taxExemption = in.readFloat();
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild Calculations objects and
     * arrays from a Parcel.
     */
    public static final Parcelable.Creator<Calculations> CREATOR = new Parcelable.Creator<Calculations>() {
        @Override
        public Calculations createFromParcel(Parcel source) {
            return new Calculations(source);
        }

        @Override
        public Calculations[] newArray(int size) {
            return new Calculations[size];
        }
    };
}
