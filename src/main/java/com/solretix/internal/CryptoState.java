/*
 * Keeps one shared object holding a secret key, a config, a status code and two char arrays; a
 * synchronized lazy getter hands it out and two accessors return the stored array references. Each
 * method first mixes the two static counters and writes the result back, and the parity of that
 * result decides whether the call returns or throws.
 */
package com.solretix.internal;

import javax.crypto.SecretKey;

final class CryptoState {
    // Branch state of the opaque predicates below; the values carry no data.
    private static int opaqueCounter = 0;
    static CryptoState instance = null;
    private static int opaqueSeed = 1;
    SecretKey secretKey;
    CryptoConfig config;
    int status = 0;
    char[] secondChars;
    char[] firstChars;

    /**
     * Holding the class lock means concurrent first calls cannot build two instances; the instance
     * is returned only when both parity checks come out even.
     */
    public static synchronized CryptoState getInstance() {
        int i = 2 % 2;
        int i2 = opaqueSeed;
        int i3 = i2 & 89;
        int i4 = -(-(i2 | 89));
        // This works out to opaqueSeed plus 89; from the initial seed of 1 it gives 90, which is
        // even, so the instance is built.
        int i5 = ((i3 | i4) << 1) - (i4 ^ i3);
        opaqueCounter = i5 % 128;
        if (i5 % 2 == 0) {
            if (instance == null) {
                instance = new CryptoState();
                int i6 = opaqueCounter;
                int i7 = i6 & 45;
                int i8 = i7 + (i6 ^ 45 | i7);
                opaqueSeed = i8 % 128;
                if (i8 % 2 != 0) {
                    int i9 = 2 % 2;
                }
            }
            CryptoState result = instance;
            int i10 = opaqueSeed;
            int i11 = i10 ^ 81;
            int i12 = (i10 & 81) << 1;
            // This works out to opaqueSeed plus 81; an odd sum throws instead of returning.
            int i13 = ((i11 | i12) << 1) - (i12 ^ i11);
            opaqueCounter = i13 % 128;
            if (i13 % 2 == 0) {
                return result;
            }
            try {
                ((CryptoState) null).superHashCode();
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public final char[] getFirstChars() {
        int i = 2 % 2;
        int i2 = opaqueSeed;
        int i3 = ((i2 | 109) << 1) - (i2 ^ 109);
        opaqueCounter = i3 % 128;
        int i4 = i3 % 2;
        char[] chars = this.firstChars;
        if (i4 != 0) {
            // Dividing by zero throws ArithmeticException, so the array comes back only when
            // opaqueSeed plus 109 is even.
            int i5 = 18 / 0;
        }
        return chars;
    }

    public final char[] getSecondChars() {
        int i = 2 % 2;
        int i2 = opaqueCounter;
        int i3 = ((i2 | 69) << 1) - (i2 ^ 69);
        opaqueSeed = i3 % 128;
        if (i3 % 2 == 0) {
            ((CryptoState) null).superHashCode();
            throw null;
        }
        char[] chars = this.secondChars;
        // This works out to opaqueCounter plus 45, which is stored into opaqueSeed before its
        // parity chooses between returning and throwing.
        int i4 = (i2 & ~45 | ~i2 & 45) - ~-(-((i2 & 45) << 1)) - 1;
        opaqueSeed = i4 % 128;
        if (i4 % 2 == 0) {
            ((CryptoState) null).superHashCode();
            throw null;
        }
        return chars;
    }

    private CryptoState() {
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
