/*
 * A mutable bean shaped like DiscountInfo but without description, rewards or credits. Fields
 * default to null, 0 and false, with titleMaxLines starting at 1.
 */
package com.dorrifen.menuwhite.data;

/**
 * Content of the referral code row; backgroundColor and iconRes are theme attribute ids.
 */
public class ReferralsInfo {

    private String title;
    private String infoText;
    /**
     * Starts at one line unless a caller changes it.
     */
    private int titleMaxLines = 1;
    /**
     * 0 until set, and stored without any range check.
     */
    private int dividerStyle;
    private int iconRes;
    private int backgroundColor;
    /**
     * Defaults to false, so a caller must enable it explicitly.
     */
    private boolean enabledClickListener;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInfoText() {
        return infoText;
    }

    public void setInfoText(String infoText) {
        this.infoText = infoText;
    }

    public int getTitleMaxLines() {
        return titleMaxLines;
    }

    public void setTitleMaxLines(int titleMaxLines) {
        this.titleMaxLines = titleMaxLines;
    }

    public int getDividerStyle() {
        return dividerStyle;
    }

    public void setDividerStyle(int dividerStyle) {
        this.dividerStyle = dividerStyle;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public boolean isEnabledClickListener() {
        return enabledClickListener;
    }

    public void setEnabledClickListener(boolean enabledClickListener) {
        this.enabledClickListener = enabledClickListener;
    }
}
