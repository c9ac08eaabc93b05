// Stand-in for the carrier one-key-login SDK (not served by any registry): its logging switch,
// reached through PhoneNumberAuthHelper.getReporter().
package com.mobile.auth.gatewayauth;

/**
 * setLoggerEnable ignores its flag here, while in the SDK it turns log output on or off.
 */
public final class AuthReporter {
    public void setLoggerEnable(boolean enable) {
    }
}
