/*
 * Holds the values of the points-to-rewards progress cell, set one by one after construction.
 * shown is fixed when the object is built. The texts start empty and progress starts at 0, so an
 * untouched instance reports empty texts and 0 progress.
 */
package com.dorrifen.menuwhite.models.loyalty;

/**
 * Progress cell of a points-to-reward program: the balance against the conversion threshold and
 * the reward it leads to. progress is a percentage and may pass 100.
 */
public class LoyaltyProgramPointsConvertToRewards {

    private final boolean shown;
    private String greetingMessage = "";
    /**
     * points and outOfPoints are preformatted strings, not numbers, so the class does no
     * arithmetic on them; progress is the only numeric field.
     */
    private String points = "";
    private String outOfPoints = "";
    /**
     * imageUrl defaults to an empty string rather than null, so a caller checking for a missing
     * image must test for the empty string.
     */
    private String imageUrl = "";
    private int progress;
    private String description = "";
    private String redeemableName = "";

    public LoyaltyProgramPointsConvertToRewards(boolean shown) {
        this.shown = shown;
    }

    public boolean isShown() {
        return shown;
    }

    public String getGreetingMessage() {
        return greetingMessage;
    }

    public void setGreetingMessage(String greetingMessage) {
        this.greetingMessage = greetingMessage;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getOutOfPoints() {
        return outOfPoints;
    }

    public void setOutOfPoints(String outOfPoints) {
        this.outOfPoints = outOfPoints;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRedeemableName() {
        return redeemableName;
    }

    public void setRedeemableName(String redeemableName) {
        this.redeemableName = redeemableName;
    }
}
