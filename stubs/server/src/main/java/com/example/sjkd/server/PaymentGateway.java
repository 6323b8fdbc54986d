// Stand-in for the payment provider behind the app's backend (billing can't be had here): it says whether an
// order's payment_amount was paid. UNPAID, the server's default, never is; only test code installs another.
package com.example.sjkd.server;

import org.json.JSONObject;

public interface PaymentGateway {
    boolean pay(JSONObject order);

    PaymentGateway UNPAID = order -> false;
}
