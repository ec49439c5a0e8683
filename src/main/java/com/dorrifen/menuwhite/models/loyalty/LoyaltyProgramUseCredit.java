package com.dorrifen.menuwhite.models.loyalty;

public class LoyaltyProgramUseCredit {

    private final boolean shown;
    private String buttonText = "";

    public LoyaltyProgramUseCredit(boolean shown) {
        this.shown = shown;
    }

    public boolean isShown() {
        return shown;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }
}
