package app.util

import android.content.Context
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * Starts WeChat Pay through the WeChat OpenSDK, on an IWXAPI registered with the app's WeChat id.
 * The result comes back to wxapi.WXPayEntryActivity.
 */
object WeChatPayManager {

    private var api: IWXAPI? = null

    fun init(context: Context) {
        api = WXAPIFactory.createWXAPI(context.applicationContext, WxShareUtil.APP_ID, true)
            .also { it.registerApp(WxShareUtil.APP_ID) }
    }

    fun isWeChatInstalled(): Boolean = api?.isWXAppInstalled == true

    /** True when the request was handed to WeChat; the outcome arrives later. */
    fun pay(data: WxPayData): Boolean = api?.sendReq(data.toPayReq()) == true
}
