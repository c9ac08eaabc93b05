/*
 * Shows membership plans as tappable cards, lets the user pick one and pays for it through WeChat.
 * onCreate binds the views, registers a local receiver for pay results, starts a 12-hour display
 * countdown and asks the view model for plan types; a collector then renders the cards and
 * preselects a plan. Tapping subscribe sends a create-order request, and a second collector turns
 * the returned order into WxPayData for WeChatPayManager. The outcome comes back as a local
 * broadcast whose error code picks the toast, and success closes the screen. selectedPlan and
 * plans are shared by rendering, selection and ordering, and each card's index must match its
 * plan's index in plans.
 */
package com.belrorix.android.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.belrorix.android.R
import com.belrorix.android.model.AnteaterViewModel
import com.belrorix.android.model.UiState
import com.bumptech.glide.Glide
import app.device.DeviceIdentity
import de.hdodenhof.circleimageview.CircleImageView
import app.model.CreateOrderRequest
import app.model.MembershipPlan
import app.model.OrderModel
import app.net.Net
import app.util.WeChatPayManager
import app.util.WxPayData
import app.dialog.ToastHelper
import kotlinx.coroutines.launch

class MembershipActivity : AppCompatActivity() {

    /**
     * Built by a plain constructor call through provide() on first access, so each instance of
     * this activity gets its own AnteaterViewModel.
     */
    private val viewModel: AnteaterViewModel by lazy { provide() }

    private lateinit var layoutPlans: LinearLayout
    private lateinit var btnSubscribe: Button
    private lateinit var tvCountdown: TextView
    private lateinit var ivAvatar: CircleImageView
    private lateinit var tvUserName: TextView
    private lateinit var tvMembershipAgreement: TextView

    /**
     * Null until a plan list arrives; submitOrder refuses to order while it is null.
     */
    private var selectedPlan: MembershipPlan? = null
    /**
     * Kept in the same order as the cards in layoutPlans, which lets selectPlan map a plan to its
     * card by index.
     */
    private var plans = listOf<MembershipPlan>()
    /**
     * Held so onDestroy can cancel it; otherwise ticks would keep writing to tvCountdown after the
     * screen is gone.
     */
    private var countDownTimer: CountDownTimer? = null

    /** 接收微信支付结果广播 */
    private val payResultReceiver = object : BroadcastReceiver() {
        // Only the pay-result action is handled. A missing pay_err_code reads as -1 and is
        // reported as failure; codes other than 0, -1 and -2 show no toast.
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "com.belrorix.android.WX_PAY_RESULT") {
                val errCode = intent.getIntExtra("pay_err_code", -1)
                when (errCode) {
                    0 -> {
                        ToastHelper.showToastInternal(this@MembershipActivity, "支付成功", Toast.LENGTH_SHORT)
                        // Only success closes the screen; failure and cancel leave it open so the
                        // user can try again.
                        finish()
                    }
                    -1 -> ToastHelper.showToastInternal(this@MembershipActivity, "支付失败", Toast.LENGTH_SHORT)
                    -2 -> ToastHelper.showToastInternal(this@MembershipActivity, "支付取消", Toast.LENGTH_SHORT)
                }
            }
        }
    }

    companion object {
        @JvmStatic fun provide() = AnteaterViewModel()

        fun start(activity: FragmentActivity) {
            val intent = Intent(activity, MembershipActivity::class.java)
            activity.startActivity(intent)
        }
    }

    /**
     * Views must be bound before the receiver, timer and plan loading touch them, and initViews
     * also starts the order collector before any order can be requested.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.i)
        initViews()
        registerPayReceiver()
        startCountdown()
        loadMembershipTypes()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with registerPayReceiver in onCreate; without it the LocalBroadcastManager
        // singleton would keep a reference to this destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(payResultReceiver)
        countDownTimer?.cancel()
    }

    private fun initViews() {
        layoutPlans = findViewById(R.id.g2)
        btnSubscribe = findViewById(R.id.a0)
        tvCountdown = findViewById(R.id.m4)
        ivAvatar = findViewById(R.id.y1)
        tvUserName = findViewById(R.id.r5)
        tvMembershipAgreement = findViewById(R.id.F4)

        // 设置协议文本中可点击的链接
        setAgreementText()

        bindUserInfo()

        btnSubscribe.setOnClickListener { submitOrder() }

        // Started once here, so every later createOrder call from submitOrder reaches launchWxPay.
        observeCreateOrder()
    }

    // ===== 会员类型加载 =====

    private fun loadMembershipTypes() {
        // Fires the request; the collector below reacts to each state the view model publishes,
        // and lifecycleScope stops collecting when the activity is destroyed.
        viewModel.getMembershipTypes()
        lifecycleScope.launch {
            viewModel.membershipTypesState.collect { state ->
                when (state) {
                    is UiState.Success -> {
                        val types = state.data
                        // A null or empty list leaves the current cards and selection untouched.
                        if (!types.isNullOrEmpty()) {
                            plans = types
                            renderPlans(types)
                            // 默认选中HOT套餐
                            val hotPlan = types.firstOrNull { it.isHot } ?: types.last()
                            selectPlan(hotPlan)
                        }
                    }
                    is UiState.Error -> {
                        ToastHelper.showToastInternal(this@MembershipActivity, state.message ?: "获取套餐失败", Toast.LENGTH_SHORT)
                    }
                    is UiState.Idle, is UiState.Loading -> {}
                }
            }
        }
    }

    /**
     * Read once during view setup; the header does not refresh if the user info changes while the
     * screen is open.
     */
    private fun bindUserInfo() {
        val user = DeviceIdentity.userInfo

        tvUserName.text = user?.nickname ?: "用户"

        if (user != null) {
            val avatarUrl: String? = user.avatar
            // Glide is only asked to load when a URL is present, so users without an avatar keep
            // the image set by the layout.
            if (!avatarUrl.isNullOrEmpty()) {
                Glide.with(this).load(avatarUrl).into(ivAvatar)
            }
        }
    }

    // ===== 订单创建与支付 =====

    private fun observeCreateOrder() {
        lifecycleScope.launch {
            viewModel.createOrderState.collect { state ->
                when (state) {
                    is UiState.Success -> {
                        // Success and Error both re-enable the button that Loading disabled, so
                        // duplicate taps are blocked only while a request is in flight.
                        btnSubscribe.isEnabled = true
                        launchWxPay(state.data)
                    }
                    is UiState.Loading -> {
                        btnSubscribe.isEnabled = false
                        ToastHelper.showToastInternal(this@MembershipActivity, "正在创建订单...", Toast.LENGTH_SHORT)
                    }
                    is UiState.Error -> {
                        btnSubscribe.isEnabled = true
                        ToastHelper.showToastInternal(this@MembershipActivity, state.message ?: "创建订单失败", Toast.LENGTH_SHORT)
                    }
                    is UiState.Idle -> {}
                }
            }
        }
    }

    private fun launchWxPay(order: OrderModel?) {
        // A null order, or an order without pay parameters, is treated as a failed order creation.
        val params = order?.wxPayParams
        if (params == null) {
            ToastHelper.showToastInternal(this, "创建订单失败", Toast.LENGTH_SHORT)
            return
        }

        // timeStamp 转为秒级时间戳字符串
        val timeStamp = params.timeStamp?.let { raw ->
            val ms = raw.toLongOrNull()
            if (ms != null) {
                // 如果是毫秒级（13位），转为秒级（10位）
                val seconds = if (ms > 9999999999L) ms / 1000 else ms
                seconds.toString()
            } else {
                raw // 非数字时原样使用
            }
        } ?: ""

        // Missing fields fall back to fixed defaults for appId and packageValue and to empty
        // strings otherwise; the signature prefers paySign and uses sign only when paySign is
        // null.
        val appId = params.appId ?: "YOUR_WECHAT_APP_ID"
        val partnerId = params.partnerId ?: ""
        val prepayId = params.prepayId ?: ""
        val packageValue = params.packageValue ?: "Sign=WXPay"
        val nonceStr = params.nonceStr ?: ""
        val sign = params.paySign ?: params.sign ?: ""

        val wxPayData = WxPayData(
            appId = appId,
            partnerId = partnerId,
            prepayId = prepayId,
            packageValue = packageValue,
            nonceStr = nonceStr,
            timeStamp = timeStamp,
            sign = sign
        )

        // 调试日志：验证参数
        android.util.Log.d("WxPay", "=== 微信支付V3参数 ===")
        android.util.Log.d("WxPay", "appId: $appId")
        android.util.Log.d("WxPay", "partnerId: $partnerId")
        android.util.Log.d("WxPay", "prepayId: $prepayId")
        android.util.Log.d("WxPay", "packageValue: $packageValue")
        android.util.Log.d("WxPay", "nonceStr: $nonceStr")
        android.util.Log.d("WxPay", "timeStamp: $timeStamp")
        android.util.Log.d("WxPay", "sign: $sign")
        android.util.Log.d("WxPay", "signType: ${params.signType}")
        android.util.Log.d("WxPay", "V3签名串(供服务端核对): [${wxPayData.buildSignString()}]")

        // False means the payment screen was not started; the final outcome of a started payment
        // is handled by payResultReceiver, not here.
        val success = WeChatPayManager.pay(wxPayData)

        if (!success) {
            ToastHelper.showToastInternal(this, "支付启动失败", Toast.LENGTH_SHORT)
        }
    }

    private fun submitOrder() {
        val plan = selectedPlan
        if (plan == null) {
            ToastHelper.showToastInternal(this, "请选择套餐", Toast.LENGTH_SHORT)
            return
        }
        // Checked before any order is created, so no order is requested on a device without
        // WeChat.
        if (!WeChatPayManager.isWeChatInstalled()) {
            ToastHelper.showToastInternal(this, "请先安装微信", Toast.LENGTH_SHORT)
            return
        }

        // plan.id goes out as planType; the response comes back through the collector in
        // observeCreateOrder.
        viewModel.createOrder(
            CreateOrderRequest(
                planType = plan.id,
                paymentMethod = "wechat"
            )
        )
    }

    private fun registerPayReceiver() {
        // The action string must match the one tested in payResultReceiver.onReceive, or results
        // are never delivered.
        val filter = IntentFilter("com.belrorix.android.WX_PAY_RESULT")
        LocalBroadcastManager.getInstance(this).registerReceiver(payResultReceiver, filter)
    }

    // ===== 套餐渲染 =====

    private fun renderPlans(planList: List<MembershipPlan>) {
        // Clearing first means a re-delivered plan list replaces the cards instead of appending a
        // second set.
        layoutPlans.removeAllViews()
        val density = resources.displayMetrics.density
        planList.forEachIndexed { index, plan ->
            val cardLayout = LinearLayout(this).apply {
                // Zero width with weight 1 splits the row equally among all cards; every card
                // after the first gets an 8dp start margin. dp values are multiplied by density
                // and truncated, e.g. 12dp at density 2.625 gives 31 px.
                layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                    .also { if (index > 0) it.marginStart = (8 * density).toInt() }
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                setPadding((12 * density).toInt(), (12 * density).toInt(), (12 * density).toInt(), (12 * density).toInt())
                setBackgroundResource(R.drawable.i0)
            }

            // HOT 角标
            if (plan.isHot) {
                val hotTag = TextView(cardLayout.context).apply {
                    text = "HOT"
                    setTextColor(Color.WHITE)
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    textSize = 10f
                    setBackgroundResource(R.drawable.D)
                    setPadding((8 * density).toInt(), (2 * density).toInt(), (8 * density).toInt(), (2 * density).toInt())
                }
                cardLayout.addView(hotTag)
            } else {
                // Plans without a hot tag get an 18dp spacer in its place so names line up across
                // cards.
                cardLayout.addView(View(cardLayout.context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, (18 * density).toInt()
                    )
                })
            }

            // 套餐名
            cardLayout.addView(TextView(cardLayout.context).apply {
                text = plan.name
                setTextColor(context.getColor(R.color.p))
                textSize = 14f
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                ).also { it.topMargin = (8 * density).toInt() }
            })

            // 价格行
            val priceRow = LinearLayout(cardLayout.context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.BOTTOM
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                ).also { it.topMargin = (4 * density).toInt() }
            }
            priceRow.addView(TextView(priceRow.context).apply {
                text = "¥"
                setTextColor(context.getColor(R.color.p))
                textSize = 14f
            })
            priceRow.addView(TextView(priceRow.context).apply {
                text = plan.price.toString()
                setTextColor(context.getColor(R.color.p))
                textSize = 28f
                typeface = Typeface.DEFAULT_BOLD
            })
            cardLayout.addView(priceRow)

            // 原价
            if (plan.originalPrice > 0 && plan.originalPrice > plan.price) {
                cardLayout.addView(TextView(cardLayout.context).apply {
                    text = "原价¥${plan.originalPrice}"
                    setTextColor(context.getColor(R.color.u))
                    textSize = 12f
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    ).also { it.topMargin = (4 * density).toInt() }
                })
            } else {
                cardLayout.addView(View(cardLayout.context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, (18 * density).toInt()
                    ).also { it.topMargin = (4 * density).toInt() }
                })
            }

            // 优惠标签
            if (plan.description.isNotEmpty()) {
                // Cards without a description get a 24dp spacer below so all cards keep similar
                // heights.
                cardLayout.addView(TextView(cardLayout.context).apply {
                    text = plan.description
                    setTextColor(Color.WHITE)
                    textSize = 12f
                    gravity = Gravity.CENTER
                    setBackgroundResource(R.drawable.j0)
                    setPadding(0, (4 * density).toInt(), 0, (4 * density).toInt())
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    ).also { it.topMargin = (8 * density).toInt() }
                })
            } else {
                cardLayout.addView(View(cardLayout.context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, (24 * density).toInt()
                    ).also { it.topMargin = (8 * density).toInt() }
                })
            }

            // Each card captures its own plan, so tapping it selects exactly that plan.
            cardLayout.setOnClickListener { selectPlan(plan) }
            layoutPlans.addView(cardLayout)
        }
    }

    private fun selectPlan(plan: MembershipPlan) {
        selectedPlan = plan
        // 重置所有卡片样式
        for (i in 0 until layoutPlans.childCount) {
            val cardLayout = layoutPlans.getChildAt(i)
            cardLayout.setBackgroundResource(R.drawable.i0)
        }
        // 高亮选中项
        val selectedIndex = plans.indexOf(plan)
        if (selectedIndex >= 0) {
            val selectedCard = layoutPlans.getChildAt(selectedIndex)
            selectedCard.setBackgroundResource(R.drawable.h0)
        }
        // The button repeats the chosen plan's price so the user sees what the order will cost.
        btnSubscribe.text = "¥${plan.price} 立即购买"
    }

    // ===== 协议文本 =====

    private fun setAgreementText() {
        val text = "开通表示同意《刀盾犬会员服务协议》"
        val spannable = SpannableString(text)

        // 协议名称的起止位置
        val start = text.indexOf("刀盾犬会员服务协议")
        val end = start + "刀盾犬会员服务协议".length

        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity().launch(
                    this@MembershipActivity,
                    Net.buildWwwUrl("membership"),
                    "会员服务协议"
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Link colour comes from R.color.q and the underline is removed, replacing the
                // default link look.
                ds.color = getColor(R.color.q)
                ds.isUnderlineText = false
            }
        }

        spannable.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvMembershipAgreement.text = spannable
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        tvMembershipAgreement.movementMethod = LinkMovementMethod.getInstance()
        tvMembershipAgreement.highlightColor = Color.TRANSPARENT // 去掉点击时的背景色
    }

    // ===== 倒计时 =====

    private fun startCountdown() {
        // 12 h = 43,200,000 ms; a fresh countdown starts from this value every time the activity
        // is created, with no saved progress.
        val millis = 12L * 60 * 60 * 1000 // 12小时
        countDownTimer = CountdownTimer(millis).apply { start() }
    }

    /**
     * Ticks once per second (1000 ms interval) and only updates tvCountdown.
     */
    inner class CountdownTimer(millis: Long) : android.os.CountDownTimer(millis, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Splits the remaining time into h/m/s: 3,723,000 ms gives 1 h, 2 min, 3 s, shown as
            // 01时02分03秒.
            val hours = millisUntilFinished / (1000 * 60 * 60)
            val minutes = (millisUntilFinished % (1000 * 60 * 60)) / (1000 * 60)
            val seconds = (millisUntilFinished % (1000 * 60)) / 1000
            tvCountdown.text = String.format("%02d时%02d分%02d秒", hours, minutes, seconds)
        }

        override fun onFinish() {
            // The last tick can land above zero, so the final display is set explicitly when the
            // timer ends.
            tvCountdown.text = "00时00分00秒"
        }
    }
}
