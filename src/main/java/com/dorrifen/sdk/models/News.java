/*
 * Carries a brand news item decoded by Gson and passes it between Android components as a
 * Parcelable. The display getters prefer the nested translation and fall back to the item's own
 * fields, so the raw title, article and image are shown only when no usable translation exists.
 * The parcel stores the raw fields and the translation separately, so the same fallback still
 * applies after unparcelling.
 */
package com.dorrifen.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A news article of the brand, optionally shown as an announcement and linking discounts. Title,
 * article and image come from the translation when it has them.
 */
public class News implements Parcelable {

    private long id;
    private String title;
    private String article;
    private Images image;
    private State state;
    @SerializedName("is_announcement")
    private boolean isAnnouncement;
    private NewsTranslations translations;
    private List<Discount> discounts;

    public News() {
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        // An empty translated title counts as missing. With a translated title "" and an own title
        // "Opening", this returns "Opening". The article follows the same rule.
        return translations != null && translations.getTitle() != null && !translations.getTitle().isEmpty()
                ? translations.getTitle() : title;
    }

    public String getArticle() {
        return translations != null && translations.getArticle() != null && !translations.getArticle().isEmpty()
                ? translations.getArticle() : article;
    }

    public Images getImage() {
        // Unlike the text fields, the image gets no emptiness test, so any non-null translated
        // image wins.
        return translations != null && translations.getImage() != null ? translations.getImage() : image;
    }

    public boolean isActive() {
        // A null state counts as not active.
        return state == State.ACTIVE;
    }

    public boolean isAnnouncement() {
        return isAnnouncement;
    }

    public List<Discount> getDiscounts() {
        return discounts;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.article);
        dest.writeParcelable(this.image, flags);
        dest.writeInt(this.state == null ? -1 : this.state.ordinal());
        dest.writeByte(this.isAnnouncement ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.translations, flags);
        // writeList here and readArrayList with Discount's class loader in the constructor keep
        // the discounts paired across the parcel.
        dest.writeList(this.discounts);
    }

    protected News(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.article = in.readString();
        this.image = in.readParcelable(Images.class.getClassLoader());
        int tmpState = in.readInt();
        this.state = tmpState == -1 ? null : State.values()[tmpState];
        this.isAnnouncement = in.readByte() != 0;
        this.translations = in.readParcelable(NewsTranslations.class.getClassLoader());
        this.discounts = in.readArrayList(Discount.class.getClassLoader());
    }

    public static final Parcelable.Creator<News> CREATOR = new Parcelable.Creator<News>() {
        @Override
        public News createFromParcel(Parcel source) {
            return new News(source);
        }

        @Override
        public News[] newArray(int size) {
            return new News[size];
        }
    };
}
