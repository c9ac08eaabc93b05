// Stand-in for the carrier one-key-login SDK (not served by any registry), with only what the
// app's LoginActivity calls. There is no carrier here: with no number given (as on a phone
// without a SIM) getLoginToken reports failure "600008"; after setStandInNumber(phone) it reports
// "600001" (page shown) and then "600000" with the token "onekey:<phone>", which the stand-in
// server's api/auth/get_mobile exchanges for that number. Results reach the listener on the main
// looper, read at delivery time, so setAuthListener(null) before then drops them.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * No authorization page is ever shown. getLoginToken ignores its context and timeout, and
 * quitLoginPage, hideLoginLoading and the page-layout calls do nothing, whereas the SDK opens,
 * styles and closes a real page. setAuthSDKInfo ignores its key, and getInstance builds a new
 * helper on every call.
 */
public final class PhoneNumberAuthHelper {
    private static volatile String standInNumber;

    private final AuthReporter reporter = new AuthReporter();
    private volatile TokenResultListener listener;

    private PhoneNumberAuthHelper(TokenResultListener listener) {
        this.listener = listener;
    }

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        return new PhoneNumberAuthHelper(listener);
    }

    /** For tests: the number the "carrier" knows for this phone; null (the default) means no SIM. */
    public static void setStandInNumber(String phone) {
        standInNumber = phone;
    }

    /** The token handed out for a number. */
    public static String tokenFor(String phone) {
        return "onekey:" + phone;
    }

    public AuthReporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String info) {
    }

    /** Availability is reported by getLoginToken itself, so this delivers nothing. */
    public void checkEnvAvailable(int type) {
    }

    public void userControlAuthPageCancel() {
    }

    public void keepAuthPageLandscapeFullSreen(boolean keep) {
    }

    public void keepAllPageHideNavigationBar() {
    }

    public void expandAuthPageCheckedScope(boolean expand) {
    }

    public void getLoginToken(Context context, int timeoutMillis) {
        String phone = standInNumber;
        if (phone == null) {
            deliver(false, "600008", "移动网络未开启", null);
            return;
        }
        deliver(true, "600001", "唤起授权页成功", null);
        deliver(true, "600000", "获取token成功", tokenFor(phone));
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    private void deliver(boolean success, String code, String msg, String token) {
        String json;
        try {
            JSONObject o = new JSONObject().put("code", code).put("msg", msg);
            if (token != null) o.put("token", token);
            json = o.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            TokenResultListener l = listener;
            if (l == null) return;
            if (success) l.onTokenSuccess(json);
            else l.onTokenFailed(json);
        });
    }
}
