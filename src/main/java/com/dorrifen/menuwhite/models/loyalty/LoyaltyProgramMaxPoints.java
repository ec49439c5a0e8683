/*
 * Holds the texts of the maximum points cell, filled by setters after construction. shown is fixed
 * by the constructor, while every text starts as an empty string. A getter therefore returns null
 * only when a caller passed null to its setter.
 */
package com.dorrifen.menuwhite.models.loyalty;

/**
 * Congratulations cell shown when the points balance has reached the points limit.
 */
public class LoyaltyProgramMaxPoints {

    private final boolean shown;
    private String title = "";
    private String congratulationsDescription = "";
    /**
     * These three fields carry content descriptions for the whole cell, the title and the
     * congratulations text, kept apart from the displayed texts so each can differ.
     */
    private String contentDescription = "";
    private String titleContentDescription = "";
    private String congratulationsDescriptionContentDescription = "";

    /**
     * A cell built with false can keep its empty texts. shown cannot change later, so switching it
     * needs a new instance.
     */
    public LoyaltyProgramMaxPoints(boolean shown) {
        this.shown = shown;
    }

    public boolean isShown() {
        return shown;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCongratulationsDescription() {
        return congratulationsDescription;
    }

    public void setCongratulationsDescription(String congratulationsDescription) {
        this.congratulationsDescription = congratulationsDescription;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public void setContentDescription(String contentDescription) {
        this.contentDescription = contentDescription;
    }

    public String getTitleContentDescription() {
        return titleContentDescription;
    }

    public void setTitleContentDescription(String titleContentDescription) {
        this.titleContentDescription = titleContentDescription;
    }

    public String getCongratulationsDescriptionContentDescription() {
        return congratulationsDescriptionContentDescription;
    }

    public void setCongratulationsDescriptionContentDescription(String congratulationsDescriptionContentDescription) {
        this.congratulationsDescriptionContentDescription = congratulationsDescriptionContentDescription;
    }
}
