// Stand-in for the carrier one-key-login SDK (not served by any registry): a parsed result.
package com.mobile.auth.gatewayauth.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps only code and token and drops msg, which the SDK's TokenRet also exposes; text that does
 * not parse as JSON throws IllegalArgumentException here.
 */
public final class TokenRet {
    private String code;
    private String token;

    /** Parses a result string such as {"code":"600000","msg":"...","token":"..."}; null gives an empty result. */
    public static TokenRet fromJson(String json) {
        TokenRet ret = new TokenRet();
        if (json == null) return ret;
        try {
            JSONObject o = new JSONObject(json);
            ret.code = o.optString("code", null);
            ret.token = o.optString("token", null);
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a token result: " + json, e);
        }
        return ret;
    }

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}
