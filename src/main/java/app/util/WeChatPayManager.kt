/*
 * Payment goes through WxShareUtil. pay returns false when no API instance is available or when
 * sendReq declines the request.
 */
package app.util

/**
 * Starts WeChat Pay through the WeChat OpenSDK, on the IWXAPI that WxShareUtil registered with the
 * app's WeChat id at start. The result comes back to wxapi.WXPayEntryActivity.
 */
object WeChatPayManager {

    fun isWeChatInstalled(): Boolean = WxShareUtil.isWeChatInstalled()

    /** True when the request was handed to WeChat; the outcome arrives later. */
    fun pay(data: WxPayData): Boolean = WxShareUtil.getOrCreateApi()?.sendReq(data.toPayReq()) == true
}
