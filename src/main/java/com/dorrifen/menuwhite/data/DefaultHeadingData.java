/*
 * A mutable bean whose fields start as null and false; setters store values unchecked, and the
 * getters return them unchanged.
 */
package com.dorrifen.menuwhite.data;

/**
 * Venue heading of the menu: name, description and the optional link (for example "translate menu").
 * emptyClickListener true means the heading does nothing when tapped.
 */
public class DefaultHeadingData {

    private String title;
    private String description;
    private String info;
    private String link;
    /**
     * Defaults to false, so the inert heading case has to be set explicitly.
     */
    private boolean emptyClickListener;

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

    public boolean isEmptyClickListener() {
        return emptyClickListener;
    }

    public void setEmptyClickListener(boolean emptyClickListener) {
        this.emptyClickListener = emptyClickListener;
    }
}
