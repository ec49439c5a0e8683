/*
 * Holds one inbox message as Gson reads it from the server's JSON, using the snake_case names on
 * the annotated fields, and lets it travel between Android components as a Parcelable. The getters
 * derive view state from the raw fields: the read and announcement flags become the unread and
 * delete-button answers, and the hero picture is chosen by the hero content's type. Writing to and
 * reading from a Parcel go field by field in one fixed order.
 */
package com.dorrifen.sdk.models.richmessages;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A message in the customer's inbox: a hero image or video, texts and up to two calls to action.
 * Dates are the strings the server sends.
 */
public class RichMessage implements Parcelable {

    private long id;
    private String title;
    private String subtitle;
    private String body;
    @SerializedName("hero_content")
    private HeroContent heroContent;
    @SerializedName("primary_cta")
    private Cta primaryCta;
    @SerializedName("secondary_cta")
    private Cta secondaryCta;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("launch_time")
    private String launchTime;
    @SerializedName("is_read")
    private boolean isRead;
    @SerializedName("is_announcement")
    private boolean isAnnouncement;

    /**
     * Empty constructor for Gson, which then fills the private fields directly.
     */
    public RichMessage() {
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getBody() {
        return body;
    }

    public HeroContent getHeroContent() {
        return heroContent;
    }

    public Cta getPrimaryCta() {
        return primaryCta;
    }

    public Cta getSecondaryCta() {
        return secondaryCta;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getLaunchTime() {
        return launchTime;
    }

    public boolean isUnread() {
        return !isRead;
    }

    public boolean isAnnouncement() {
        return isAnnouncement;
    }

    /**
     * Announcements stay in the inbox; every other message can be deleted.
     */
    public boolean isDeleteButtonVisible() {
        return !isAnnouncement;
    }

    public boolean isVideoMessage() {
        // Returns false when there is no hero content, so a text-only message never counts as a
        // video.
        return heroContent != null && heroContent.getType() == HeroContentType.VIDEO;
    }

    /**
     * The image shown for the hero: the image itself, or a video's initial frame.
     */
    public String getHeroContentImageUrl() {
        if (heroContent == null) {
            return null;
        }
        // A video's hero is drawn from its initial frame rather than from its url.
        return isVideoMessage() ? heroContent.getInitialFrame() : heroContent.getUrl();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order written here must match the order read in the Parcel constructor. A new field
        // goes at the same position in both, or every later field is read from the wrong offset.
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.body);
        dest.writeParcelable(this.heroContent, flags);
        dest.writeParcelable(this.primaryCta, flags);
        dest.writeParcelable(this.secondaryCta, flags);
        dest.writeString(this.createdAt);
        dest.writeString(this.launchTime);
        // Each boolean is written as one byte, 1 for true. The constructor decodes any non-zero
        // byte as true.
        dest.writeByte(this.isRead ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAnnouncement ? (byte) 1 : (byte) 0);
    }

    protected RichMessage(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.subtitle = in.readString();
        this.body = in.readString();
        // Each nested Parcelable is read with its own class's loader so that its type can be
        // found. A null written above comes back as null.
        this.heroContent = in.readParcelable(HeroContent.class.getClassLoader());
        this.primaryCta = in.readParcelable(Cta.class.getClassLoader());
        this.secondaryCta = in.readParcelable(Cta.class.getClassLoader());
        this.createdAt = in.readString();
        this.launchTime = in.readString();
        this.isRead = in.readByte() != 0;
        this.isAnnouncement = in.readByte() != 0;
    }

    /**
     * Lets the platform rebuild messages, and arrays of messages, from a Parcel, for example from
     * an Intent extra.
     */
    public static final Parcelable.Creator<RichMessage> CREATOR = new Parcelable.Creator<RichMessage>() {
        @Override
        public RichMessage createFromParcel(Parcel source) {
            return new RichMessage(source);
        }

        @Override
        public RichMessage[] newArray(int size) {
            return new RichMessage[size];
        }
    };
}
