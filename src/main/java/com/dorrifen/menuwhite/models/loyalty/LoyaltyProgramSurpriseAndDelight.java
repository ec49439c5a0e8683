package com.dorrifen.menuwhite.models.loyalty;

/**
 * Card of a surprise and delight program: greeting, membership text and the advantage offer.
 */
public class LoyaltyProgramSurpriseAndDelight {

    private final boolean shown;
    private String title = "";
    private String description = "";
    private String programTitle = "";
    private String programDesc = "";

    public LoyaltyProgramSurpriseAndDelight(boolean shown) {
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getProgramTitle() {
        return programTitle;
    }

    public void setProgramTitle(String programTitle) {
        this.programTitle = programTitle;
    }

    public String getProgramDesc() {
        return programDesc;
    }

    public void setProgramDesc(String programDesc) {
        this.programDesc = programDesc;
    }
}
