// Stand-in for com.solretix.internal.CryptoConfig (card authentication SDK), not the real SDK.
package com.solretix.internal;

final class CryptoConfig {
}
