// Stand-in for the card authentication SDK's ValidateResponse, not the real SDK.
package com.solretix.cardinalmobilesdk.models;

import com.solretix.cardinalmobilesdk.enums.CardinalActionCode;

public class ValidateResponse {

    private final CardinalActionCode actionCode;

    public ValidateResponse(CardinalActionCode actionCode) {
        this.actionCode = actionCode;
    }

    public CardinalActionCode getActionCode() {
        return actionCode;
    }
}
