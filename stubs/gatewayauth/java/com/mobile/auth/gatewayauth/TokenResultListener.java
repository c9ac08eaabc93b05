// Stand-in for the carrier one-key-login SDK (not served by any registry): the callback that
// receives each result as a JSON string such as {"code":"600000","msg":"...","token":"..."}.
package com.mobile.auth.gatewayauth;

/**
 * Only PhoneNumberAuthHelper calls it here, always on the main looper.
 */
public interface TokenResultListener {
    void onTokenSuccess(String result);

    void onTokenFailed(String result);
}
