/*
 * Models a refund line of an order item. It keeps every modifier of the item in its own array,
 * each flagged as refunded or not, while the inherited modifiers array holds only the refunded
 * ones. addModifiers builds the flagged array, getSubtotal prices the line from it, and equality
 * depends on the order item id and the refunded modifier ids.
 */
package com.dorrifen.sdk.models.receipt;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.models.Modifier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class RefundItem extends OrderItem implements Parcelable, Serializable {

	@SerializedName("refund_id")
	private long refundId = -1;
	@SerializedName("order_item_id")
	private long orderItemId = -1;
	/**
	 * Full modifier set for the item, each flagged refunded or not; getModifiers and setModifiers
	 * read and write this array, not the inherited one.
	 */
	private Modifier[] allModifiers;

	public RefundItem() {
	}

	/**
	 * Reads must mirror writeToParcel: the parent's state first, then refundId, orderItemId and
	 * allModifiers in that order.
	 */
	protected RefundItem(Parcel in) {
		super(in);
		refundId = in.readLong();
		orderItemId = in.readLong();
		allModifiers = in.createTypedArray(Modifier.CREATOR);
	}

	@Override
	public long getId() {
		return super.getId();
	}

	@Override
	public void setId(long id) {
		super.setId(id);
	}

	public long getRefundId() {
		return refundId;
	}

	public void setRefundId(long refundId) {
		this.refundId = refundId;
	}

	public long getOrderItemId() {
		return orderItemId;
	}

	public void setOrderItemId(long orderItemId) {
		this.orderItemId = orderItemId;
	}

	@Override
	public int getQuantity() {
		return super.getQuantity();
	}

	@Override
	public void setQuantity(int quantity) {
		super.setQuantity(quantity);
	}

	@Override
	public int getTotal() {
		return super.getTotal();
	}

	@Override
	public void setTotal(int total) {
		super.setTotal(total);
	}

	@Override
	public int getSubtotal() {
		// Example: price 500, modifiers 100 (kept) and 50 (refunded), quantity 2 gives (500 + 100)
		// * 2 = 1200; a null or empty array prices the base alone.
		int itemPrice = getPriceLevel().getPrice();
		Modifier[] receivedModifiers = ArrayUtils.isEmpty(allModifiers) ? new Modifier[]{} : allModifiers;
		for (Modifier receivedModifier : receivedModifiers) {
			itemPrice += receivedModifier.isRefunded() ? 0 : receivedModifier.getPrice();
		}
		return getQuantity() * itemPrice;
	}

	@Override
	public Modifier[] getModifiers() {
		return allModifiers;
	}

	@Override
	public void setModifiers(Modifier[] modifiers) {
		this.allModifiers = modifiers;
	}

	public Modifier[] getRefundedModifiers() {
		return modifiers;
	}

	public void setRefundedModifiers(Modifier[] refundedModifiers) {
		this.modifiers = refundedModifiers;
	}

	@Override
	public boolean equals(Object object) {
		if (!(object instanceof RefundItem)) return false;
		RefundItem item = (RefundItem) object;
		// Compares the refunded modifiers in the inherited array, not allModifiers; both objects'
		// arrays must be non-null.
		return orderItemId == item.orderItemId && hasSameModifiers(modifiers, item.modifiers);
	}

	public void addModifiers(Modifier[] modifiers) {
		// Copies are flagged, so the caller's modifier objects stay unchanged; the result replaces
		// allModifiers rather than extending it.
		List<Modifier> copiedModifierList = getCopiedModifierList(modifiers);

		for (Modifier modifier : copiedModifierList) {
			for (Modifier refundedModifier : this.modifiers) {
				// A new modifier's id is matched against each refunded entry's modifier id; the
				// inherited refunded array must be non-null here.
				if (modifier.getId() == refundedModifier.getModifierId()) {
					modifier.setRefunded(true);
				}
			}
		}

		allModifiers = copiedModifierList.toArray(new Modifier[copiedModifierList.size()]);
	}

	private List<Modifier> getCopiedModifierList(Modifier[] modifiers) {
		List<Modifier> copiedModifierList = new ArrayList<>();
		for (Modifier receivedModifier : modifiers) {
			copiedModifierList.add(receivedModifier.copyModifier());
		}
		return copiedModifierList;
	}

	private boolean hasSameModifiers(Modifier[] modifiers1, Modifier[] modifiers2) {
		// Requires equal lengths, then that each modifier id in the first array occurs somewhere
		// in the second.
		if (modifiers1.length != modifiers2.length) return false;

		nextOriginal:
		for (Modifier original : modifiers1) {
			for (Modifier refund : modifiers2) {
				if (original.getModifierId() == refund.getModifierId()) {
					continue nextOriginal;
				}
			}

			return false;
		}

		return true;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		
		dest.writeLong(refundId);
		dest.writeLong(orderItemId);
		dest.writeTypedArray(allModifiers, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<RefundItem> CREATOR = new Creator<RefundItem>() {
		@Override
		public RefundItem createFromParcel(Parcel source) {
			return new RefundItem(source);
		}

		@Override
		public RefundItem[] newArray(int size) {
			return new RefundItem[size];
		}
	};
}
