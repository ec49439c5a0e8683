// Stand-in for com.dalsalio.TrustDefender.internal.HashProvider (device profiling SDK), not the
// real SDK. The first-commit code looks its methods up by obfuscated names; the stand-in has none.
package com.dalsalio.TrustDefender.internal;

public final class HashProvider {
    private HashProvider() {
    }
}
