/*
 * Holds the configuration of one home-screen component as read by Gson. A Type picks the kind of
 * component, and the remaining fields carry the content and layout options that kind may use.
 * Fields that a JSON entry omits stay null or false.
 */
package com.dorrifen.menuwhite.utils;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.menuwhite.models.home.ButtonConfig;
import com.dorrifen.menuwhite.models.home.MenuHeading;
import com.dorrifen.menuwhite.models.home.MenuLink;
import com.dorrifen.menuwhite.models.home.MenuList;
import com.dorrifen.sdk.brandresources.home.MenuString;

public class HomeConfig {
    /**
     * Gson fills this from the snake_case names on the Type constants; an unrecognized name yields
     * null under Gson's default enum handling.
     */
    private Type type;
    private MenuString image;
    private MenuString title;
    private MenuString description;
    private MenuLink link;
    private ButtonConfig button;
    private MenuHeading heading;
    private MenuList list;
    /**
     * Mapped from the JSON key "has_image"; there is no setter, so unless deserialization sets it,
     * it stays false.
     */
    @SerializedName("has_image")
    private boolean hasImage;
    /**
     * Unannotated, so its JSON key comes from the field name under the Gson instance's naming
     * policy.
     */
    private boolean compact;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public MenuString getImage() {
        return image;
    }

    public void setImage(MenuString image) {
        this.image = image;
    }

    public MenuString getTitle() {
        return title;
    }

    public void setTitle(MenuString title) {
        this.title = title;
    }

    public MenuString getDescription() {
        return description;
    }

    public void setDescription(MenuString description) {
        this.description = description;
    }

    public MenuLink getLink() {
        return link;
    }

    public void setLink(MenuLink link) {
        this.link = link;
    }

    public ButtonConfig getButton() {
        return button;
    }

    public void setButton(ButtonConfig button) {
        this.button = button;
    }

    public MenuHeading getHeading() {
        return heading;
    }

    public void setHeading(MenuHeading heading) {
        this.heading = heading;
    }

    public MenuList getList() {
        return list;
    }

    public void setList(MenuList list) {
        this.list = list;
    }

    public boolean hasImage() {
        return this.hasImage;
    }

    public boolean isCompact() {
        return this.compact;
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    /**
     * Each constant's SerializedName value is the string that appears in the JSON; for example,
     * "big_image_list" maps to BIG_IMAGE_LIST.
     */
    public enum Type {
        @SerializedName("hero")
        HERO,
        @SerializedName("big_image_list")
        BIG_IMAGE_LIST,
        @SerializedName("medium_image_list")
        MEDIUM_IMAGE_LIST,
        @SerializedName("venue_list")
        VENUE_LIST,
        @SerializedName("text_view")
        TEXT_VIEW,
        @SerializedName("loyalty_points_header")
        LOYALTY_POINTS_HEADER,
        @SerializedName("reward_tier")
        REWARD_TIER,
        @SerializedName("referral_share")
        REFERRAL_SHARE,
        @SerializedName("powered_by_menu")
        POWERED_BY_MENU,
        @SerializedName("receipt_list")
        RECEIPT_LIST,
        @SerializedName("currency_balance")
        CURRENCY_BALANCE,
        @SerializedName("base_reward")
        BASE_REWARD,
        @SerializedName("gift_card")
        GIFT_CARD;
    }
}
