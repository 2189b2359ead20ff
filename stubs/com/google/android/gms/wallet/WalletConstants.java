// Stand-in for Google Pay's constants (com.google.android.gms.wallet is not served): the
// environments and payment method kinds the app names.
package com.google.android.gms.wallet;

public final class WalletConstants {
    public static final int ENVIRONMENT_PRODUCTION = 1;
    public static final int ENVIRONMENT_TEST = 3;
    public static final int PAYMENT_METHOD_CARD = 1;
    public static final int PAYMENT_METHOD_TOKENIZED_CARD = 2;

    private WalletConstants() {
    }
}
