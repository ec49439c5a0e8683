/*
 * A mutable bean with plain setters and no checks. Fields keep their Java defaults (null, 0,
 * false) until set, except titleMaxLines, which starts at 1.
 */
package com.dorrifen.menuwhite.data;

import com.dorrifen.menuwhite.modelenums.OrderTypeEnum;
import com.dorrifen.sdk.models.OrderType;

/**
 * Content of the order type card: filled field by field by the view models, then posted to the card.
 */
public class ConfigureOrderType {

    /**
     * Both the SDK order type and the app's OrderTypeEnum are kept, and nothing here keeps them in
     * step, so a caller sets each one.
     */
    private OrderType.Type type;
    private OrderTypeEnum orderTypeEnum;
    private String title;
    private String description;
    private String info;
    /**
     * Stored as given; no URL check is done here.
     */
    private String link;
    private String iconUrl;
    /**
     * An int resource id that stays 0 until a caller sets it.
     */
    private int iconAttrRes;
    /**
     * Starts at one line; a caller raises it for titles that may wrap.
     */
    private int titleMaxLines = 1;
    private boolean orderingInAdvance;

    public OrderType.Type getType() {
        return type;
    }

    public void setType(OrderType.Type type) {
        this.type = type;
    }

    public OrderTypeEnum getOrderTypeEnum() {
        return orderTypeEnum;
    }

    public void setOrderTypeEnum(OrderTypeEnum orderTypeEnum) {
        this.orderTypeEnum = orderTypeEnum;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getIconAttrRes() {
        return iconAttrRes;
    }

    public void setIconAttrRes(int iconAttrRes) {
        this.iconAttrRes = iconAttrRes;
    }

    public int getTitleMaxLines() {
        return titleMaxLines;
    }

    public void setTitleMaxLines(int titleMaxLines) {
        this.titleMaxLines = titleMaxLines;
    }

    public boolean isOrderingInAdvance() {
        return orderingInAdvance;
    }

    public void setOrderingInAdvance(boolean orderingInAdvance) {
        this.orderingInAdvance = orderingInAdvance;
    }
}
