// Stand-in for com.dalsalio.TrustDefender.internal.StringDecoder (device profiling SDK), not the
// real SDK. It decodes nothing: every method hands back its input unchanged.
package com.dalsalio.TrustDefender.internal;

public final class StringDecoder {

    private StringDecoder() {
    }

    public static String decode(String encoded, char a, char b) {
        return encoded;
    }

    public static String decode(String encoded, char a, char b, char c) {
        return encoded;
    }

    public static String decodeExtended(String encoded, char a, char b, char c) {
        return encoded;
    }

    public static String decodeShort(String encoded, char a, char b) {
        return encoded;
    }
}
