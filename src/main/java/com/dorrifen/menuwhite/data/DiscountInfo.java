/*
 * A mutable bean that the view models fill before posting it to the row; setters store values
 * unchecked. Defaults are null, 0 and false, except titleMaxLines, which starts at 1.
 */
package com.dorrifen.menuwhite.data;

import com.dorrifen.menuwhite.models.loyalty.CreditsToBeUsed;

/**
 * Content of the discount row of the menu and the order summary. backgroundColor and iconRes are
 * theme attribute ids; 0 leaves the view's default.
 */
public class DiscountInfo {

    private String title;
    private String descriptionText;
    private String infoText;
    /**
     * One line by default unless a caller changes it.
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
    /**
     * Set independently of creditsToBeUsed; nothing here keeps the two consistent.
     */
    private boolean hasRewards;
    /**
     * null until a caller sets it.
     */
    private CreditsToBeUsed creditsToBeUsed;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public void setDescriptionText(String descriptionText) {
        this.descriptionText = descriptionText;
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

    public boolean isHasRewards() {
        return hasRewards;
    }

    public void setHasRewards(boolean hasRewards) {
        this.hasRewards = hasRewards;
    }

    public CreditsToBeUsed getCreditsToBeUsed() {
        return creditsToBeUsed;
    }

    public void setCreditsToBeUsed(CreditsToBeUsed creditsToBeUsed) {
        this.creditsToBeUsed = creditsToBeUsed;
    }
}
