/*
 * Every intent, first or reused, goes through handleIntent with this activity as the handler. The
 * SDK then calls back onReq or onResp, and onReq does nothing.
 */
package com.belrorix.android.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.util.WxShareUtil
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat Pay's result activity (the SDK's fixed name <package>.wxapi.WXPayEntryActivity, exported).
 * WeChat opens it with the outcome of a pay request; onResp hands resp.errCode (0 paid, -1 failed,
 * -2 cancelled) to MembershipActivity as the local broadcast WX_PAY_RESULT and closes.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, WxShareUtil.APP_ID)
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return the newest intent when the running instance is reused.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp?) {
        // Only pay responses are forwarded. A null response or one of another type still closes
        // the activity, without a broadcast.
        if (resp?.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // LocalBroadcastManager delivers only to receivers registered in this process, so the
            // result reaches MembershipActivity without leaving the app.
            LocalBroadcastManager.getInstance(this).sendBroadcast(
                Intent(ACTION_PAY_RESULT).putExtra(EXTRA_ERR_CODE, resp.errCode)
            )
        }
        finish()
    }

    companion object {
        const val ACTION_PAY_RESULT = "com.belrorix.android.WX_PAY_RESULT"
        const val EXTRA_ERR_CODE = "pay_err_code"
    }
}
