/*
 * Runs the membership purchase, pay-result, history and order-list screens under Robolectric
 * against the server that TestSupport provides. Each test signs in first. It then either walks the
 * UI, entering through an article's gate with openMembership or a profile row with fromProfile, or
 * makes orders directly through Net.api with buyOrder. Checks cover both the screens and the
 * requests the server recorded. installWeChat makes WeChat appear installed and deliverPayResult
 * replays its pay answer, so the purchase flow can reach and leave the WeChat side. status() reads
 * membership back through a fresh AnteaterViewModel, apart from any screen.
 */
package com.belrorix.android

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.device.DeviceIdentity
import app.model.CreateOrderRequest
import app.model.OrderStatus
import app.model.UserMembership
import app.net.Net
import app.util.WxShareUtil
import com.belrorix.android.TestSupport.server
import com.belrorix.android.TestSupport.signIn
import com.belrorix.android.TestSupport.visibleTexts
import com.belrorix.android.TestSupport.waitUntil
import com.belrorix.android.model.AnteaterViewModel
import com.belrorix.android.model.UiState
import com.belrorix.android.ui.ArticleDetailActivity
import com.belrorix.android.ui.MainActivity
import com.belrorix.android.ui.MembershipActivity
import com.belrorix.android.ui.MembershipDetailActivity
import com.belrorix.android.ui.OrderListActivity
import com.belrorix.android.ui.WebViewActivity
import com.belrorix.android.wxapi.WXPayEntryActivity
import com.google.gson.JsonParser
import com.tencent.mm.opensdk.modelpay.PayResp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MembershipTest {
    /**
     * A getter, so each use reads the application of the current run instead of keeping one
     * captured value.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs before each test, so every test starts from what TestSupport.reset leaves and signs in
     * again itself.
     */
    @Before fun setUp() = TestSupport.reset()

    /** WeChat on the phone, as the SDK checks it: com.tencent.mm with the signing certificate the SDK expects and its pay entry. */
    private fun installWeChat() {
        // The certificate text is read from the bundled SDK's own class bytes, so the installed
        // package carries what that SDK build looks for; the !! fails the test at once if the
        // class resource is absent.
        val sdk = WxShareUtil::class.java.getResource("/com/tencent/mm/opensdk/openapi/WXApiImplComm.class")!!.readBytes()
        // ISO_8859_1 maps each byte to exactly one char, so hex text embedded in the class bytes
        // survives the conversion and the regex can find it; the first match becomes the
        // signature.
        val cert = Regex("308202eb[0-9a-f]+").find(String(sdk, Charsets.ISO_8859_1))!!.value
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(cert))
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.tencent.mm"
                // The pay entry class name is set as metadata on applicationInfo, the place the
                // KDoc above says the SDK checks.
                metaData = Bundle().apply { putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.base.stub.WXPayEntryActivity") }
            }
        })
    }

    /** WeChat's answer to a pay request, as WeChat opens the app's WXPayEntryActivity with it. */
    private fun deliverPayResult(errCode: Int) {
        // Content, SDK version and package are kept in values because the same three go into both
        // the extras and the call whose result fills the checksum extra, so they must stay in
        // step.
        val content = "weixin://pay/result"
        val version = 0x28000000
        // PayResp.toBundle writes errCode into the extras the entry activity reads; the tests
        // below use 0 for a success toast and -2 for a cancel toast.
        val intent = Intent(app, WXPayEntryActivity::class.java)
            .putExtras(Bundle().also { PayResp().apply { this.errCode = errCode }.toBundle(it) })
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", version)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, version, "com.tencent.mm"))
        // setup() runs create, start and resume, so the entry activity handles the intent before
        // get() returns and must already be finishing.
        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java, intent).setup().get()
        assertTrue(entry.isFinishing)
        // A condition that is never true makes waitUntil a plain pause of up to 100 ms, so posted
        // result handling such as the toast and closing the membership screen can run; its result
        // is ignored.
        waitUntil(100) { false }
    }

    /** As a non-member meets it in an article: the translate button's gate. */
    private fun openMembership(): MembershipActivity {
        // The main screen is started first, and the wait below holds everything until
        // DeviceIdentity.config is loaded.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(waitUntil { DeviceIdentity.config != null })
        val intent = Intent(app, ArticleDetailActivity::class.java)
            .putExtra("article_id", 101).putExtra("article_title", "").putExtra("article_author", "")
        val article = Robolectric.buildActivity(ArticleDetailActivity::class.java, intent).setup().get()
        // The gate is clicked only once the article holds its membership status, and the extra
        // pause lets the UI apply it before the click.
        assertTrue(waitUntil { article.viewModel.membershipStatusState.value is UiState.Success })
        waitUntil(100) { false }
        // The click only records an intent; opened(article) takes that intent and
        // MembershipActivity is built from it, so the screen gets exactly the extras the article
        // sent.
        article.findViewById<View>(R.id.b0).performClick()
        val screen = Robolectric.buildActivity(MembershipActivity::class.java, opened(article)).setup().get()
        // Plan clicks and the buy button are used only after all three plan rows are bound.
        assertTrue(waitUntil { plans(screen).childCount == 3 })
        return screen
    }

    /** The profile row (shown to members) that opens a screen. */
    private fun <T : Activity> fromProfile(row: Int, cls: Class<T>): T {
        // The wait for the row matters because rows such as membership and orders are shown only
        // to members; the class-name check confirms the row aimed at the expected screen before it
        // is built.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tab_profile).performClick()
        assertTrue(waitUntil { main.findViewById<View?>(row)?.visibility == View.VISIBLE })
        main.findViewById<View>(row).performClick()
        val intent = opened(main)
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * nextStartedActivity takes the recorded intent off the queue, so a second call on the same
     * activity returns the following intent or null.
     */
    private fun opened(a: Activity): Intent = shadowOf(a).nextStartedActivity
    private fun plans(a: Activity) = a.findViewById<LinearLayout>(R.id.g2)
    private fun buy(a: Activity) = a.findViewById<Button>(R.id.a0)
    /**
     * Toasts use a custom view, so their text is read from its tv_toast; the result is null when
     * there is no toast or no such view.
     */
    private fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_toast)?.text?.toString()
    /**
     * Clicks, then pauses 200 ms so async work started by the click can settle before the
     * assertions.
     */
    private fun click(v: View) { v.performClick(); waitUntil(200) { false } }

    /**
     * Creates an order through the API as the signed-in user, skipping the UI, and blocks on
     * Dispatchers.IO. The order id is read back from the server's records for the phone. Plan 1 is
     * the monthly ¥18.0 plan, 2 the quarterly +90 days and 3 the yearly ¥128.0, as the assertions
     * below show.
     */
    private fun buyOrder(phone: String, plan: Int = 1): String {
        runBlocking(Dispatchers.IO) { Net.api.createOrder(CreateOrderRequest(plan, "wechat")) }
        return server.lastOrderId(phone)
    }

    private fun status(): UserMembership {
        // A new view model each time, so the status comes from a fresh request rather than any
        // screen's state; data!! fails the test if the success carries nothing.
        val vm = AnteaterViewModel().apply { getMembershipStatus() }
        assertTrue(waitUntil { vm.membershipStatusState.value is UiState.Success })
        return (vm.membershipStatusState.value as UiState.Success).data!!
    }

    private fun rows(list: RecyclerView): List<List<String>> {
        // A RecyclerView binds child rows only once it is measured and laid out; a 1080x2000
        // layout makes the visible items exist so their texts can be read.
        list.measure(0, 0); list.layout(0, 0, 1080, 2000)
        return (0 until list.childCount).map { visibleTexts(list.getChildAt(it)) }
    }

    @Test fun j34_buyMembership_plansOrderWeChatPayAndResult() {
        val phone = signIn()
        installWeChat()
        val screen = openMembership()
        // Before any pick, the buy button shows the yearly ¥128.0; clicking the first plan row
        // must switch it to the monthly ¥18.0.
        assertTrue(visibleTexts(screen).containsAll(listOf("月度会员", "季度会员", "年度会员", "¥128.0 立即购买")))
        click(plans(screen).getChildAt(0))
        assertEquals("¥18.0 立即购买", buy(screen).text.toString())
        // Clearing just before the buy click lets single() below prove this click sent exactly one
        // create-order request.
        server.clearRequests()
        click(buy(screen))
        assertTrue(waitUntil { server.requests("api/membership/create-order").isNotEmpty() })
        val sent = JsonParser.parseString(server.requests("api/membership/create-order").single().body).asJsonObject
        assertEquals(1, sent.get("membership_type_id").asInt)
        assertEquals("wechat", sent.get("payment_method").asString)
        // the pay request goes to WeChat
        assertTrue(waitUntil { shadowOf(app).peekNextStartedActivity()?.component?.packageName == "com.tencent.mm" })
        deliverPayResult(0)
        assertEquals("支付成功", toast())
        assertTrue(screen.isFinishing)
        // J33: membership comes only with a paid order, which only the stand-in's markOrderPaid makes
        assertEquals(0, status().isMember)
        server.markOrderPaid(server.lastOrderId(phone))
        assertEquals(1, status().isMember)
    }

    /**
     * Without WeChat installed, the buy click is refused with a toast before any order request;
     * once installWeChat runs, the same screen can buy.
     */
    @Test fun payResultCodes_andNoWeChat() {
        signIn()
        val screen = openMembership()
        server.clearRequests()
        click(buy(screen))
        assertEquals("请先安装微信", toast())
        assertTrue(server.requests("api/membership/create-order").isEmpty())
        installWeChat()
        server.clearRequests()
        click(buy(screen))
        // Waiting for the button to be enabled again as well as for the request shows the purchase
        // call has returned before the cancel arrives.
        assertTrue(waitUntil { buy(screen).isEnabled && server.requests("api/membership/create-order").isNotEmpty() })
        deliverPayResult(-2)
        assertEquals("支付取消", toast())
        // A cancel (-2) leaves the membership screen open, unlike success, and makes no member.
        assertFalse(screen.isFinishing)
        assertEquals(0, status().isMember)
        // its agreement link
        val agreement = screen.findViewById<TextView>(R.id.F4)
        (agreement.text as Spanned).getSpans(0, agreement.text.length, ClickableSpan::class.java).single().onClick(agreement)
        assertTrue(opened(screen).getStringExtra(WebViewActivity.EXTRA_URL)!!.endsWith("/membership"))
    }

    @Test fun j35_membershipHistory() {
        val phone = signIn()
        // One paid quarterly order and one unpaid monthly order; the history lists only the paid
        // one, so it holds a single row.
        server.markOrderPaid(buyOrder(phone, 2))
        buyOrder(phone, 1)
        val screen = fromProfile(R.id.item_membership, MembershipDetailActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.l3)
        assertTrue(waitUntil { list.adapter!!.itemCount == 1 })
        val row = rows(list).single()
        // Texts come in visible order: plan name and added days, then row[3] with a date range;
        // row[2] is not checked.
        assertEquals(listOf("季度会员", "+90天"), row.take(2))
        assertTrue(row[3].matches(Regex("\\d{4}-\\d\\d-\\d\\d.* 至 \\d{4}-\\d\\d-\\d\\d.*")))
        click(screen.findViewById(R.id.t4))
        assertTrue(opened(screen).getStringExtra(WebViewActivity.EXTRA_URL)!!.endsWith("/feedback"))
    }

    @Test fun j36_orders_j37_refund() {
        val phone = signIn()
        // A paid yearly order and an unpaid monthly order must both appear in the order list, each
        // with its price and status label.
        val paid = buyOrder(phone, 3)
        server.markOrderPaid(paid)
        buyOrder(phone, 1)
        val screen = fromProfile(R.id.item_orders, OrderListActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.order_list)
        assertTrue(waitUntil { list.adapter!!.itemCount == 2 })
        val texts = rows(list).flatten()
        assertTrue(texts.containsAll(listOf("年度会员", "¥128.0", "支付成功", "月度会员", "¥18.0", "待支付")))
        // Finds the one status TextView whose text equals the label, where single() fails on none
        // or two, and returns its colour.
        val colour = { label: String -> (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.order_status) }.single { it.text == label }.currentTextColor }
        assertEquals(app.getColor(R.color.status_success), colour("支付成功"))
        assertEquals(app.getColor(R.color.status_pending), colour("待支付"))
        // J37: the caller's paid order refunded; membership ends
        val vm = AnteaterViewModel().apply { refundOrder(paid.toInt()) }
        assertTrue(waitUntil { vm.refundOrderState.value is UiState.Success })
        assertEquals(0, status().isMember)
        vm.getMembershipOrders()
        assertTrue(waitUntil { (vm.membershipOrdersState.value as? UiState.Success)?.data?.single { it.id == paid.toInt() }?.status == OrderStatus.CANCELLED })
        // Refunding the same order again must end in UiState.Error carrying the server's message.
        vm.refundOrder(paid.toInt())
        assertTrue(waitUntil { (vm.refundOrderState.value as? UiState.Error)?.message == "订单已退款" })
    }
}
