// Stand-in for com.google.android.gms.wallet.Wallet (Google Pay), not the real SDK: its payments
// client answers that Google Pay is not ready to pay, unless a test sets it otherwise.
package com.google.android.gms.wallet;

import android.content.Context;

public final class Wallet {

    /**
     * Starts false, so every payments client answers not ready until a test calls
     * setReadyToPayForTesting; Google Pay asks Play services instead.
     */
    private static volatile boolean readyToPay = false;

    private Wallet() {
    }

    public static PaymentsClient getPaymentsClient(Context context, WalletOptions options) {
        return new PaymentsClient(options.getEnvironment());
    }

    /**
     * For tests only: makes payments clients answer ready (or not ready) to pay.
     */
    public static void setReadyToPayForTesting(boolean ready) {
        readyToPay = ready;
    }

    static boolean isReadyToPay() {
        return readyToPay;
    }

    public static final class WalletOptions {
        private final int environment;

        private WalletOptions(int environment) {
            this.environment = environment;
        }

        public int getEnvironment() {
            return environment;
        }

        public static final class Builder {
            private int environment = WalletConstants.ENVIRONMENT_TEST;

            public Builder setEnvironment(int environment) {
                this.environment = environment;
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions(environment);
            }
        }
    }
}
