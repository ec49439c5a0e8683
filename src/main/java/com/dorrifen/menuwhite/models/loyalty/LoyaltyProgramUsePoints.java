package com.dorrifen.menuwhite.models.loyalty;

/**
 * Use-points cell: the button and, when the balance expires, the expiration text.
 */
public class LoyaltyProgramUsePoints {

    private final boolean shown;
    private String buttonUsePointsText = "";
    private String textPointsExpiration = "";
    private boolean showHidePointsExpirationText;
    private int marginTop;
    private String contentDescription = "";
    private String buttonUsePointsContentDescription = "";
    private String textPointsExpirationContentDescription = "";

    public LoyaltyProgramUsePoints(boolean shown) {
        this.shown = shown;
    }

    public boolean isShown() {
        return shown;
    }

    public String getButtonUsePointsText() {
        return buttonUsePointsText;
    }

    public void setButtonUsePointsText(String buttonUsePointsText) {
        this.buttonUsePointsText = buttonUsePointsText;
    }

    public String getTextPointsExpiration() {
        return textPointsExpiration;
    }

    public void setTextPointsExpiration(String textPointsExpiration) {
        this.textPointsExpiration = textPointsExpiration;
    }

    public boolean isShowHidePointsExpirationText() {
        return showHidePointsExpirationText;
    }

    public void setShowHidePointsExpirationText(boolean showHidePointsExpirationText) {
        this.showHidePointsExpirationText = showHidePointsExpirationText;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public void setContentDescription(String contentDescription) {
        this.contentDescription = contentDescription;
    }

    public String getButtonUsePointsContentDescription() {
        return buttonUsePointsContentDescription;
    }

    public void setButtonUsePointsContentDescription(String buttonUsePointsContentDescription) {
        this.buttonUsePointsContentDescription = buttonUsePointsContentDescription;
    }

    public String getTextPointsExpirationContentDescription() {
        return textPointsExpirationContentDescription;
    }

    public void setTextPointsExpirationContentDescription(String textPointsExpirationContentDescription) {
        this.textPointsExpirationContentDescription = textPointsExpirationContentDescription;
    }
}
