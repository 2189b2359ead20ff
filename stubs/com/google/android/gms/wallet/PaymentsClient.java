// Stand-in for Google Pay's payments client (com.google.android.gms.wallet is not served; Google
// Pay is a billing service that can't be reached here): it answers that the device is not ready
// to pay, so the app never offers Google Pay.
package com.google.android.gms.wallet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PaymentsClient {
    private final Wallet.WalletOptions options;

    PaymentsClient(Wallet.WalletOptions options) {
        this.options = options;
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        return Tasks.forResult(Boolean.FALSE);
    }
}
