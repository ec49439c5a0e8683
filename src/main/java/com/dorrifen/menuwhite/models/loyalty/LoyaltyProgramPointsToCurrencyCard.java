/*
 * Holds the values of the points-to-currency card, filled through setters after construction, with
 * shown fixed at creation. Texts start empty and both counts start at 0, so a getter returns null
 * only when its setter was given null.
 */
package com.dorrifen.menuwhite.models.loyalty;

/**
 * Card of a points-to-currency program: the balance against the conversion threshold and the
 * banked credit.
 */
public class LoyaltyProgramPointsToCurrencyCard {

    private final boolean shown;
    private String title = "";
    private String outOfPoints = "";
    private String description = "";
    /**
     * creditbalance and credit are separate preformatted strings; nothing here derives one from
     * the other or from points.
     */
    private String creditbalance = "";
    private String credit = "";
    /**
     * points and maxPoints are raw counts beside the formatted outOfPoints text. Both stay 0 until
     * set, so any ratio of the two must handle a maxPoints of 0.
     */
    private int points;
    private int maxPoints;

    public LoyaltyProgramPointsToCurrencyCard(boolean shown) {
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

    public String getOutOfPoints() {
        return outOfPoints;
    }

    public void setOutOfPoints(String outOfPoints) {
        this.outOfPoints = outOfPoints;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreditbalance() {
        return creditbalance;
    }

    public void setCreditbalance(String creditbalance) {
        this.creditbalance = creditbalance;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getMaxPoints() {
        return maxPoints;
    }

    public void setMaxPoints(int maxPoints) {
        this.maxPoints = maxPoints;
    }
}
