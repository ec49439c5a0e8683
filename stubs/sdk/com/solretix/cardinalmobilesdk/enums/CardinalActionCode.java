// Stand-in for the card authentication SDK's CardinalActionCode, not the real SDK.
package com.solretix.cardinalmobilesdk.enums;

public enum CardinalActionCode {
    SUCCESS, NOACTION, FAILURE, ERROR, CANCEL, TIMEOUT
}
