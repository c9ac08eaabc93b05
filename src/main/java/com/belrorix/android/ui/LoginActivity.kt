/*
 * Login screen with three ways in: one-key phone-number login through PhoneNumberAuthHelper,
 * SMS-code login and password login. All three end in handleLoginSuccess. onCreate must run
 * bindViews, then bindEvents (which also creates authHelper and oneKeyController), then
 * observeStates. After that it either starts one-key auth at once or first shows the agreement
 * dialog. Click handlers live in the companion object and take the activity as a parameter, so
 * they and the three state collectors can reach private members. They validate input, gate on the
 * agreement checkbox and call the ViewModel, while isPasswordMode decides which fields show and
 * which request is built.
 */
package com.belrorix.android.ui

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import app.device.DeviceIdentity
import app.dialog.ToastHelper
import app.model.CheckCodeRequestModel
import app.model.OneKeyRequestModel
import app.model.PasswordLoginRequestModel
import app.model.SendCodeRequestModel
import app.model.UserResponseModel
import app.net.Net
import app.text.dpToPx
import app.text.isAlphanumericPassword
import app.text.isChinesePhone
import app.text.isSixDigitCode
import app.text.setTouchPadding
import app.util.AppPrefs

import com.belrorix.android.base.BaseActivity
import com.belrorix.android.model.LoginViewModel
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet

import com.umeng.commonsdk.UMConfigure

import onekey.OneKeyController
import onekey.OneKeyControllerImpl

import kotlinx.coroutines.launch

/**
 * 登录页：阿里云号码认证一键登录、短信验证码登录与密码登录。
 */
class LoginActivity : BaseActivity() {

    /**
     * Every lateinit view below is assigned only in bindViews; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var logoView: ImageView
    lateinit var headerText: TextView
    lateinit var titleText: TextView
    lateinit var subtitleText: TextView
    lateinit var phoneInputLayout: LinearLayout
    lateinit var clearPhoneIcon: ImageView
    lateinit var phoneErrorText: TextView
    lateinit var inputPhone: EditText
    lateinit var btnSendCode: Button
    lateinit var viewSendCodeDivider: View
    lateinit var labelCode: TextView
    lateinit var inputCode: EditText
    lateinit var btnLogin: Button
    lateinit var tabSmsLogin: TextView
    lateinit var tabPasswordLogin: TextView
    lateinit var tabIndicator: View
    lateinit var labelPassword: TextView
    lateinit var inputPassword: EditText
    lateinit var btnOneKeyLogin: Button
    lateinit var tvOtherLoginHint: TextView
    lateinit var thirdPartyLoginLayout: LinearLayout
    lateinit var btnGoogleLogin: ImageView
    lateinit var btnAppleLogin: ImageView
    lateinit var btnEmailLogin: ImageView
    lateinit var agreementCheckBox: CheckBox
    lateinit var tvUserAgreement: TextView
    lateinit var tvPrivacyPolicy: TextView

    val tag = "LoginActivity"
    /**
     * Created by provide() on first access, which happens when observeStates starts collecting. It
     * is a plain constructor call, so each activity instance gets its own LoginViewModel.
     */
    private val viewModel by lazy { provide() }

    // 阿里云号码认证
    private var authHelper: PhoneNumberAuthHelper? = null
    /**
     * The callback handed to PhoneNumberAuthHelper.getInstance; set to null in onDestroy.
     */
    private var tokenListener: TokenResultListener? = null
    private var loadingDialog: ProgressDialog? = null
    /**
     * Built in bindEvents from the authHelper present at that moment, reset on every one-key
     * attempt and released in onDestroy.
     */
    private var oneKeyController: OneKeyController? = null

    // 缓存最近一次 TokenRet
    private var tokenRet: TokenRet? = null

    // 倒计时
    private var codeCountDownTimer: CountDownTimer? = null

    /**
     * false means SMS-code mode (the default), true means password mode. Only switchLoginMode
     * writes it; onLoginClick, submitAgreedLogin and updateButtonState read it.
     */
    private var isPasswordMode = false

    // ---------------- 视图绑定 ----------------

    /**
     * 手动绑定 XML 视图，在 setContentView 之后调用。
     */
    private fun bindViews() {
        // Each id maps to exactly one lateinit field; setContentView must already have inflated
        // the layout, or findViewById finds nothing.
        logoView = findViewById(com.belrorix.android.ResourceIds.id.p)
        headerText = findViewById(com.belrorix.android.ResourceIds.id.V3)
        titleText = findViewById(com.belrorix.android.ResourceIds.id.C3)
        subtitleText = findViewById(com.belrorix.android.ResourceIds.id.b2)
        phoneInputLayout = findViewById(com.belrorix.android.ResourceIds.id.z0)
        clearPhoneIcon = findViewById(com.belrorix.android.ResourceIds.id.v0)
        phoneErrorText = findViewById(com.belrorix.android.ResourceIds.id.u0)
        inputPhone = findViewById(com.belrorix.android.ResourceIds.id.a1)
        btnSendCode = findViewById(com.belrorix.android.ResourceIds.id.V)
        viewSendCodeDivider = findViewById(com.belrorix.android.ResourceIds.id.L5)
        labelCode = findViewById(com.belrorix.android.ResourceIds.id.W1)
        inputCode = findViewById(com.belrorix.android.ResourceIds.id.Y0)
        btnLogin = findViewById(com.belrorix.android.ResourceIds.id.F)
        tabSmsLogin = findViewById(com.belrorix.android.ResourceIds.id.O3)
        tabPasswordLogin = findViewById(com.belrorix.android.ResourceIds.id.I3)
        tabIndicator = findViewById(com.belrorix.android.ResourceIds.id.G3)
        labelPassword = findViewById(com.belrorix.android.ResourceIds.id.a2)
        inputPassword = findViewById(com.belrorix.android.ResourceIds.id.Z0)
        btnOneKeyLogin = findViewById(com.belrorix.android.ResourceIds.id.K)
        tvOtherLoginHint = findViewById(com.belrorix.android.ResourceIds.id.I2)
        thirdPartyLoginLayout = findViewById(com.belrorix.android.ResourceIds.id.U3)
        btnGoogleLogin = findViewById(com.belrorix.android.ResourceIds.id.E)
        btnAppleLogin = findViewById(com.belrorix.android.ResourceIds.id.m)
        btnEmailLogin = findViewById(com.belrorix.android.ResourceIds.id.D)
        agreementCheckBox = findViewById(com.belrorix.android.ResourceIds.id.l0)
        tvUserAgreement = findViewById(com.belrorix.android.ResourceIds.id.q5)
        tvPrivacyPolicy = findViewById(com.belrorix.android.ResourceIds.id.Y4)
    }

    // ---------------- UI 事件绑定 ----------------

    /**
     * 绑定所有 UI 事件。
     * 调用时机：setContentView 之后、observeStates 之前。
     */
    private fun bindEvents() {
        // Starts unchecked on every creation, whatever AppPrefs holds, so SMS, password and
        // third-party login ask for agreement again until confirmAgreement ticks the box.
        agreementCheckBox.isChecked = false
        agreementCheckBox.setTouchPadding(20, 20, 20, 20)

        tvUserAgreement.setOnClickListener { openUserAgreement(this, it) }
        tvPrivacyPolicy.setOnClickListener { openPrivacyPolicy(this, it) }

        btnOneKeyLogin.setOnClickListener { onOneKeyLoginClick(this, it) }
        btnSendCode.setOnClickListener { onSendCodeClick(this, it) }

        // One watcher is shared by all three inputs; any edit in any of them runs
        // updateButtonState through onInputChanged.
        val textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = onInputChanged(this@LoginActivity)
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
        inputPhone.addTextChangedListener(textWatcher)
        inputCode.addTextChangedListener(textWatcher)
        inputPassword.addTextChangedListener(textWatcher)

        tabSmsLogin.setOnClickListener { onSmsTabClick(this, it) }
        tabPasswordLogin.setOnClickListener { onPasswordTabClick(this, it) }
        updateButtonState()

        btnLogin.setOnClickListener { onLoginClick(this, it) }
        btnGoogleLogin.setOnClickListener { onGoogleLoginClick(this, it) }
        btnAppleLogin.setOnClickListener { onAppleLoginClick(this, it) }
        btnEmailLogin.setOnClickListener { onEmailLoginClick(this, it) }

        // initAuthSdk must run before the controller is built: it assigns authHelper, and
        // OneKeyControllerImpl receives whatever authHelper holds at this point.
        initAuthSdk("YOUR_AUTH_SDK_SECRET")
        oneKeyController = OneKeyControllerImpl(this, authHelper, null)
    }

    // ---------------- 状态观察 ----------------

    /**
     * 观察 ViewModel 的一键登录、验证码登录与密码登录状态。
     */
    private fun observeStates() {
        // collect suspends for as long as its flow keeps emitting, so each flow needs its own
        // coroutine to be collected at the same time. All three stop when lifecycleScope is
        // cancelled on destroy.
        lifecycleScope.launch {
            viewModel.oneKeyState.collect(OneKeyStateCollector(this@LoginActivity))
        }

        lifecycleScope.launch {
            viewModel.codeState.collect(CodeStateCollector(this@LoginActivity))
        }

        lifecycleScope.launch {
            viewModel.passwordLoginState.collect(PasswordStateCollector(this@LoginActivity))
        }
    }

    // ---------------- 一键登录 ----------------

    /**
     * 阿里云一键登录流程：
     * 1. checkEnvAvailable 检测网络环境
     * 2. reset 重置状态
     * 3. userControlAuthPageCancel 全局接管取消按钮
     * 4. keepAuthPageLandscapeFullSreen 保持横屏全屏
     * 5. keepAllPageHideNavigationBar 保持页面隐藏导航栏
     * 6. expandAuthPageCheckedScope 扩大勾选框响应区域
     * 7. 拉起授权页面获取 token
     */
    private fun startOneKeyAuth() {
        // Every step goes through authHelper?., so a null helper turns these calls into no-ops;
        // only requestLoginToken reports that case, with a toast. The 5000 here becomes the
        // timeout passed to getLoginToken.
        authHelper?.checkEnvAvailable(1)
        // Runs on every attempt, including repeated taps on the one-key button.
        oneKeyController?.reset()
        authHelper?.userControlAuthPageCancel()

        authHelper?.keepAuthPageLandscapeFullSreen(true)
        authHelper?.keepAllPageHideNavigationBar()
        authHelper?.expandAuthPageCheckedScope(true)

        requestLoginToken(5000)
    }

    /**
     * 初始化号码认证 SDK 并注册 token 回调。
     */
    fun initAuthSdk(authSdkInfo: String?) {
        // The listener has to exist before getInstance, which receives it. Results arrive as JSON
        // strings that TokenRet.fromJson parses.
        tokenListener = object : TokenResultListener {
            override fun onTokenFailed(result: String?) {
                // Both loading indicators are hidden first, whatever the code: the local
                // ProgressDialog and the SDK's own login loading.
                hideLoadingDialog()
                authHelper!!.hideLoginLoading()
                try {
                    // Code 700000 closes this activity; any other parsed code shows the E3 toast.
                    // A parse exception skips both and is only printed.
                    if ("700000" == TokenRet.fromJson(result).code) {
                        finish()
                    } else {
                        ToastHelper.showToastInternal(
                            this@LoginActivity,
                            getString(com.belrorix.android.ResourceIds.string.E3),
                            Toast.LENGTH_SHORT
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // These two calls sit outside the try, so every failure callback quits the auth
                // page and detaches the listener, whether parsing worked or not.
                authHelper?.quitLoginPage()
                authHelper?.setAuthListener(null)
            }

            override fun onTokenSuccess(result: String?) {
                hideLoadingDialog()
                Log.e(tag, "获取token成功")
                try {
                    // Each success callback overwrites the cached tokenRet, which getTokenRet
                    // exposes.
                    tokenRet = TokenRet.fromJson(result)
                    if ("600001" == tokenRet?.code) {
                        // Code 600001 is only logged; the auth page stays up and no request is
                        // sent.
                        Log.i(tag, "唤起授权页成功：$result")
                    }
                    // With 600000 and a non-null token, the request goes to the ViewModel and the
                    // method returns with the auth page still open; OneKeyStateCollector closes it
                    // when the result state arrives. A 600000 without a token shows E3 and closes
                    // the page here. Any other code does nothing beyond hiding the dialog.
                    if ("600000" == tokenRet?.code) {
                        if (tokenRet != null && tokenRet?.token != null) {
                            val request = OneKeyRequestModel(tokenRet?.token)
                            viewModel.userOneKeyLogin(request)
                            return
                        }
                        ToastHelper.showToastInternal(
                            this@LoginActivity,
                            getString(com.belrorix.android.ResourceIds.string.E3),
                            Toast.LENGTH_SHORT
                        )
                        authHelper?.quitLoginPage()
                        authHelper?.setAuthListener(null)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // The helper returned here is the one bindEvents passes to OneKeyControllerImpl and
        // startOneKeyAuth configures.
        authHelper = PhoneNumberAuthHelper.getInstance(this, tokenListener)
        authHelper?.reporter?.setLoggerEnable(true)
        authHelper?.setAuthSDKInfo(authSdkInfo)
    }

    // ---------------- 短信验证码登录 ----------------

    // 发送验证码

    private fun sendSmsCode() {
        // Only the phone is checked here. An empty phone shows C3, and one failing isChinesePhone
        // shows A3; either case returns before the countdown starts or a request is sent.
        val phone = inputPhone.text.toString().trim()
        if (phone.isEmpty()) {
            Toast.makeText(this, getString(com.belrorix.android.ResourceIds.string.C3), Toast.LENGTH_SHORT).show()
            return
        }
        if (!phone.isChinesePhone()) {
            Toast.makeText(this, getString(com.belrorix.android.ResourceIds.string.A3), Toast.LENGTH_SHORT).show()
            return
        }

        // The countdown starts before the request is made, so the button stays locked for a full
        // minute whether or not sending succeeds. The O3 toast likewise does not wait for any
        // response.
        startCountdown()

        val request = SendCodeRequestModel(phone)
        viewModel.sendCode(request)
        Toast.makeText(this, getString(com.belrorix.android.ResourceIds.string.O3), Toast.LENGTH_SHORT).show()
        inputCode.requestFocus()
        updateButtonState()
    }

    // 提交登录请求

    private fun submitPasswordLogin() {
        // No validation here. The only callers are onLoginClick and submitAgreedLogin, and both
        // run only after onLoginClick has checked the phone and password.
        val phone = inputPhone.text.toString().trim()
        val password = inputPassword.text.toString().trim()
        val request = PasswordLoginRequestModel(phone, password, "")
        viewModel.passwordLogin(request)
    }

    /**
     * Same contract as submitPasswordLogin: onLoginClick has already validated the phone and code.
     */
    private fun submitCodeLogin() {
        val phone = inputPhone.text.toString().trim()
        val code = inputCode.text.toString().trim()
        val request = CheckCodeRequestModel(phone, code)
        viewModel.codeLogin(request)
    }

    // 验证码倒计时

    private fun startCountdown() {
        btnSendCode.isEnabled = false
        // Runs 60 s with a 1 s tick. Integer division truncates, so 42_750 ms left shows "42s".
        // The reference is kept so onDestroy can cancel it; onFinish re-enables the button and
        // restores label N3.
        codeCountDownTimer = object : CountDownTimer(60_000, 1_000) {
            override fun onTick(millisUntilFinished: Long) {
                val seconds = (millisUntilFinished / 1000).toInt()
                btnSendCode.text = "${seconds}s"
            }

            override fun onFinish() {
                btnSendCode.isEnabled = true
                btnSendCode.text = getString(com.belrorix.android.ResourceIds.string.N3)
            }
        }.start()
    }

    // ---------------- 通用工具 ----------------

    private fun switchLoginMode(usePassword: Boolean) {
        // Swaps colours s/w and the bold face between the tabs, moves the indicator, and shows
        // only the chosen mode's fields. The send-code button and its divider exist only in SMS
        // mode.
        isPasswordMode = usePassword
        if (usePassword) {
            tabSmsLogin.setTextColor(getColor(com.belrorix.android.ResourceIds.color.s))
            tabSmsLogin.setTypeface(null)
            tabPasswordLogin.setTextColor(getColor(com.belrorix.android.ResourceIds.color.w))
            tabPasswordLogin.setTypeface(Typeface.DEFAULT_BOLD)

            // The offset is half the tab row's width, read at click time after layout; for
            // example, a 720 px row slides the indicator 360 px over 200 ms. Going back to SMS
            // mode animates it to 0.
            val tabRow = findViewById<LinearLayout>(com.belrorix.android.ResourceIds.id.v2)
            val halfWidth = tabRow.width / 2
            tabIndicator.animate().translationX(halfWidth.toFloat()).setDuration(200).start()

            labelCode.visibility = View.GONE
            inputCode.visibility = View.GONE
            labelPassword.visibility = View.VISIBLE
            inputPassword.visibility = View.VISIBLE
            btnSendCode.visibility = View.GONE
            viewSendCodeDivider.visibility = View.GONE
        } else {
            tabSmsLogin.setTextColor(getColor(com.belrorix.android.ResourceIds.color.w))
            tabSmsLogin.setTypeface(Typeface.DEFAULT_BOLD)
            tabPasswordLogin.setTextColor(getColor(com.belrorix.android.ResourceIds.color.s))
            tabPasswordLogin.setTypeface(null)

            tabIndicator.animate().translationX(0f).setDuration(200).start()

            labelCode.visibility = View.VISIBLE
            inputCode.visibility = View.VISIBLE
            labelPassword.visibility = View.GONE
            inputPassword.visibility = View.GONE
            btnSendCode.visibility = View.VISIBLE
            viewSendCodeDivider.visibility = View.VISIBLE
        }
        updateButtonState()
    }

    /**
     * 读取当前输入内容；结果暂未用于更新按钮状态。
     */
    private fun updateButtonState() {
        val phone = inputPhone.text.toString().trim()
        val secret = if (isPasswordMode) {
            inputPassword.text.toString().trim()
        } else {
            inputCode.text.toString().trim()
        }
    }

    // ---------------- 一键登录请求 ----------------

    private fun requestLoginToken(timeout: Int) {
        // A null authHelper shows G3 and returns before any dialog appears. Otherwise the token
        // request is made and the D3 loading dialog is shown, which either token callback hides.
        val helper = authHelper ?: run {
            ToastHelper.showToastInternal(this, getString(com.belrorix.android.ResourceIds.string.G3), Toast.LENGTH_SHORT)
            return
        }

        helper.getLoginToken(this, timeout)
        showLoadingDialog(getString(com.belrorix.android.ResourceIds.string.D3))
    }

    // ---------------- 显示/隐藏 Loading ----------------

    fun showLoadingDialog(message: String?) {
        // One ProgressDialog is created lazily and reused; each call only updates its message and
        // shows it again. Being cancelable, it can be dismissed with back.
        if (loadingDialog == null) {
            loadingDialog = ProgressDialog(this).apply {
                setProgressStyle(ProgressDialog.STYLE_SPINNER)
            }
        }
        loadingDialog?.setMessage(message)
        loadingDialog?.setCancelable(true)
        loadingDialog?.show()
    }

    fun hideLoadingDialog() {
        // Does nothing if the dialog was never created.
        loadingDialog?.dismiss()
    }

    // ---------------- 协议弹窗 ----------------

    private fun showAgreementDialog(action: () -> Unit) {
        // A new dialog is built on each call. action runs only when the agree button goes through
        // confirmAgreement, never from the cross or the exit button.
        val dialog = Dialog(this, com.belrorix.android.ResourceIds.style.n)
        val view = layoutInflater.inflate(com.belrorix.android.ResourceIds.layout.y, null)
        dialog.setContentView(view)
        val window: Window? = dialog.window
        if (window != null) {
            val attributes = window.attributes
            // Width is the screen width minus 60.dpToPx(), centred, with the height wrapping the
            // content.
            attributes.width = resources.displayMetrics.widthPixels - 60.dpToPx()
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.setGravity(Gravity.CENTER)
            window.attributes = attributes
        }
        // Neither back nor an outside tap closes it, so one of the three buttons must be pressed.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        view.findViewById<TextView>(com.belrorix.android.ResourceIds.id.n5).text =
            getString(com.belrorix.android.ResourceIds.string.T3)

        val contentView = view.findViewById<TextView>(com.belrorix.android.ResourceIds.id.H4)
        val content = "在您使用app前，请您认真阅读并了解《隐私政策》、《用户协议》，点击“同意”即表示您已阅读并同意全部条款"
        val spannable = SpannableString(content)
        val highlightColor = getColor(com.belrorix.android.ResourceIds.color.w)

        // 《隐私政策》可点击
        val privacyStart = content.indexOf("《隐私政策》")
        // 《隐私政策》 is six characters including both brackets, so start + 6 is the exclusive end. A
        // missing title gives -1, and the guard then skips both spans.
        val privacyEnd = privacyStart + 6
        if (privacyStart >= 0) {
            spannable.setSpan(ForegroundColorSpan(highlightColor), privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Opens the same privacy URL and y2 title as openPrivacyPolicy.
                    WebViewActivity().launch(
                        this@LoginActivity,
                        Net.buildWwwUrl("privacy"),
                        this@LoginActivity.getString(com.belrorix.android.ResourceIds.string.y2)
                    )
                }

                // super applies the default link drawing; the underline is then switched off.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                }
            }, privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // 《用户协议》可点击
        val termsStart = content.indexOf("《用户协议》")
        // Same six-character arithmetic for 《用户协议》.
        val termsEnd = termsStart + 6
        if (termsStart >= 0) {
            spannable.setSpan(ForegroundColorSpan(highlightColor), termsStart, termsEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebViewActivity().launch(
                        this@LoginActivity,
                        Net.buildWwwUrl("terms"),
                        this@LoginActivity.getString(com.belrorix.android.ResourceIds.string.S1)
                    )
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                }
            }, termsStart, termsEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // Resource string w is searched for inside the hard-coded text. If it doesn't occur,
        // agreeStart is -1 and no highlight is added.
        val agreeStart = content.indexOf(getString(com.belrorix.android.ResourceIds.string.w))
        val agreeEnd = getString(com.belrorix.android.ResourceIds.string.w).length + agreeStart
        if (agreeStart >= 0) {
            spannable.setSpan(ForegroundColorSpan(highlightColor), agreeStart, agreeEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        contentView.text = spannable
        // Without LinkMovementMethod the ClickableSpans would be drawn but would never receive
        // taps.
        contentView.movementMethod = LinkMovementMethod.getInstance()

        // The cross only dismisses. Exit also finishes the activity. Agree goes through
        // confirmAgreement, which carries the action.
        view.findViewById<ImageView>(com.belrorix.android.ResourceIds.id.X0).setOnClickListener { closeDialog(dialog, it) }
        view.findViewById<TextView>(com.belrorix.android.ResourceIds.id.h4).setOnClickListener { dismissAndFinish(dialog, this, it) }
        view.findViewById<TextView>(com.belrorix.android.ResourceIds.id.k4).setOnClickListener { confirmAgreement(this, dialog, action, it) }
        dialog.show()
    }

    // ---------------- 生命周期 ----------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This must come first: bindViews needs this layout, bindEvents needs the bound views and
        // creates authHelper and oneKeyController, and startOneKeyAuth needs those two plus the
        // running collectors.
        setContentView(com.belrorix.android.ResourceIds.layout.g)

        // 手动绑定 XML 视图
        bindViews()

        // 绑定 UI 事件
        bindEvents()

        // 观察 ViewModel 登录状态
        observeStates()

        // 如果已同意过隐私协议，直接启动一键登录
        if (AppPrefs.isPrivacyAgreed()) {
            // With agreement already stored, one-key auth starts at once, even though the checkbox
            // bindEvents just reset is unchecked.
            startOneKeyAuth()
        } else {
            // 未同意协议：先显示协议弹窗，用户同意后再启动一键登录
            showAgreementDialog { launchOneKeyLogin(this) }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancelling the timer stops onTick and onFinish from writing to this activity's button
        // after destruction.
        codeCountDownTimer?.cancel()
        codeCountDownTimer = null
        // The listener is detached before the page is quit. authHelper is then set to null, so a
        // collector calling getAuthHelper afterwards gets null.
        authHelper?.setAuthListener(null)
        authHelper?.quitLoginPage()
        authHelper = null
        tokenListener = null
        oneKeyController?.release()
        oneKeyController = null
        // Dismissed here so a showing ProgressDialog isn't left attached to a destroyed activity's
        // window.
        loadingDialog?.dismiss()
        loadingDialog = null
    }


    private fun handleLoginSuccess(response: UserResponseModel) {
        // The session is saved before navigating. A null profile, null interests or an empty list
        // sends the user to SocialLocationActivity; at least one interest goes to MainActivity.
        // finish removes the login screen from the back stack.
        DeviceIdentity.saveSession(response.userId, response.accessToken)

        if (response.profile?.interests.isNullOrEmpty()) {
            startActivity(Intent(this, SocialLocationActivity::class.java))
        } else {
            startActivity(Intent(this, MainActivity::class.java))
        }
        finish()
    }

    // ---------------- 事件回调 ----------------

    // 其他登录方式

    fun onGoogleLoginClick(activity: LoginActivity, view: View) {
        // apply is inline, so the return inside it leaves this handler. While the box is
        // unchecked, the agreement dialog opens with afterGoogleAgreement as its action.
        activity.apply {
            if (!agreementCheckBox.isChecked) {
                showAgreementDialog { afterGoogleAgreement() }
                return
            }
        }
    }

    fun onAppleLoginClick(activity: LoginActivity, view: View) {
        // Same pattern as the Google handler, with afterAppleAgreement as the dialog action.
        activity.apply {
            if (!agreementCheckBox.isChecked) {
                showAgreementDialog { afterAppleAgreement() }
                return
            }
        }
    }

    fun onEmailLoginClick(activity: LoginActivity, view: View) {
        // Same pattern as the Google handler, with afterEmailAgreement as the dialog action.
        activity.apply {
            if (!agreementCheckBox.isChecked) {
                showAgreementDialog { afterEmailAgreement() }
                return
            }
        }
    }

    /**
     * Because these are companion members, they may read private fields and call private methods
     * of any LoginActivity passed in. The listeners in bindEvents and the collector classes in
     * this package reach the activity's internals this way.
     */
    companion object {
        /**
         * A plain constructor call that returns a new instance on each use; the viewModel delegate
         * keeps the first one per activity.
         */
        @JvmStatic fun provide() = LoginViewModel()
        /**
         * Each of these three returns Unit and is passed as the agreement-dialog action by its
         * button handler.
         */
        @JvmStatic fun afterGoogleAgreement(): Any = Unit
        @JvmStatic fun afterAppleAgreement(): Any = Unit
        @JvmStatic fun afterEmailAgreement(): Any = Unit
        /**
         * 同意协议后启动阿里云一键登录流程。
         */
        fun launchOneKeyLogin(activity: LoginActivity) {
            activity.startOneKeyAuth()
        }

        /**
         * 同意协议后发送验证码。
         */
        fun launchSendCode(activity: LoginActivity) {
            activity.sendSmsCode()
        }
        /** 切换到短信登录模式。 */
        fun onSmsTabClick(activity: LoginActivity, view: View) {
            activity.switchLoginMode(false)
        }
        /** 关闭协议弹窗。 */
        fun dismissDialog(dialog: Dialog, view: View) {
            dialog.dismiss()
        }

        /** 切换到密码登录模式。 */
        fun onPasswordTabClick(activity: LoginActivity, view: View) {
            activity.switchLoginMode(true)
        }
        /** 协议弹窗点击退出按钮：关闭弹窗并结束页面。 */
        fun dismissAndFinish(dialog: Dialog, activity: LoginActivity, view: View) {
            dialog.dismiss()
            activity.finish()
        }
        /** 协议弹窗点击同意按钮。 */
        fun confirmAgreement(activity: LoginActivity, dialog: Dialog, action: () -> Unit, view: View) {
            // Launched in lifecycleScope, so the block never runs if that scope is already
            // cancelled. Ticking the box first lets later clicks skip the dialog. The pending
            // action runs before the policy grant is reported to UMConfigure and device ids are
            // initialised.
            activity.lifecycleScope.launch {
                val cb = getAgreementCheckBox(activity)
                cb.isChecked = true
                dialog.dismiss()
                action()
                UMConfigure.submitPolicyGrantResult(activity, true)
                DeviceIdentity.initDeviceIds(activity)
            }
        }
        /** 协议弹窗点击叉号。 */
        fun closeDialog(dialog: Dialog, view: View) {
            dialog.dismiss()
        }
        /** 点击一键登录按钮触发流程。 */
        fun onOneKeyLoginClick(activity: LoginActivity, view: View) {
            activity.startOneKeyAuth()
        }
        /** 点击发送验证码：未勾选协议时先弹出协议弹窗。 */
        fun onSendCodeClick(activity: LoginActivity, view: View) {
            // With the box ticked the code is sent at once. Otherwise launchSendCode runs after
            // agreement, and sendSmsCode reads the phone field at that moment.
            if (activity.agreementCheckBox.isChecked) {
                activity.sendSmsCode()
                return
            }
            activity.showAgreementDialog { launchSendCode(activity) }
        }
        /** 打开用户协议页面。 */
        fun openUserAgreement(activity: LoginActivity, view: View) {
            // Same URL and S1 title as the terms span inside showAgreementDialog.
            WebViewActivity().launch(
                activity,
                Net.buildWwwUrl("terms"),
                activity.getString(com.belrorix.android.ResourceIds.string.S1)
            )
        }
        /** 打开隐私政策页面。 */
        fun openPrivacyPolicy(activity: LoginActivity, view: View) {
            WebViewActivity().launch(
                activity,
                Net.buildWwwUrl("privacy"),
                activity.getString(com.belrorix.android.ResourceIds.string.y2)
            )
        }
        /** 创建 LoginViewModel。 */
        internal fun newLoginViewModel(): LoginViewModel = LoginViewModel()

        /**
         * Gives PasswordStateCollector the button it disables while a password login is loading.
         */
        fun getLoginButton(activity: LoginActivity): Button {
            return activity.btnLogin
        }

        fun getSendCodeButton(activity: LoginActivity): Button {
            return activity.btnSendCode
        }
        /**
         * Lets confirmAgreement tick the private checkbox from outside the instance.
         */
        fun getAgreementCheckBox(activity: LoginActivity): CheckBox {
            return activity.agreementCheckBox
        }
        /** 获取号码认证实例。 */
        fun getAuthHelper(activity: LoginActivity): PhoneNumberAuthHelper? {
            // Returns null once onDestroy has run; OneKeyStateCollector calls it with ?. for that
            // case.
            return activity.authHelper
        }

        /** 获取缓存的 TokenRet。 */
        fun getTokenRet(activity: LoginActivity): TokenRet? {
            return activity.tokenRet
        }

        /** 获取页面的 ViewModel 实例。 */
        fun viewModelOf(activity: LoginActivity): LoginViewModel {
            return activity.viewModel
        }

        /** 登录成功处理。 */
        fun handleLoginResult(activity: LoginActivity, response: UserResponseModel) {
            // The single entry point all three collectors use on success; it reaches the private
            // handleLoginSuccess.
            activity.handleLoginSuccess(response)
        }
        fun setTokenRet(activity: LoginActivity, ret: TokenRet?) {
            // Overwrites the same cached value that onTokenSuccess writes; null clears it.
            activity.tokenRet = ret
        }
        /** 输入变化时回调。 */
        fun onInputChanged(activity: LoginActivity) {
            activity.updateButtonState()
        }
        /** 提交登录（密码和验证码流程按钮）。 */
        fun onLoginClick(activity: LoginActivity, view: View) {
            // Validation stops at the first failure, each with its own toast and no request. The
            // phone is checked first: empty shows C3, failing isChinesePhone shows A3. Password
            // mode then checks empty (B3) and isAlphanumericPassword (z3); SMS mode checks empty
            // (x3) and isSixDigitCode (y3). For example, password mode with a blank phone shows
            // only C3. Each return inside apply leaves onLoginClick itself.
            activity.apply {
                if (isPasswordMode) {
                    val phone = inputPhone.text.toString().trim()
                    val password = inputPassword.text.toString().trim()
                    if (phone.isEmpty()) {
                        Toast.makeText(this, getString(com.belrorix.android.ResourceIds.string.C3), Toast.LENGTH_SHORT).show()
                        return
                    }
                    if (!phone.isChinesePhone()) {
                        Toast.makeText(this, getString(com.belrorix.android.ResourceIds.string.A3), Toast.LENGTH_SHORT).show()
                        return
                    }
                    if (password.isEmpty()) {
                        Toast.makeText(this, getString(com.belrorix.android.ResourceIds.string.B3), Toast.LENGTH_SHORT).show()
                        return
                    }
                    if (!password.isAlphanumericPassword()) {
                        Toast.makeText(this, getString(com.belrorix.android.ResourceIds.string.z3), Toast.LENGTH_SHORT).show()
                        return
                    }
                } else {
                    val phone = inputPhone.text.toString().trim()
                    val code = inputCode.text.toString().trim()
                    if (phone.isEmpty()) {
                        Toast.makeText(this, getString(com.belrorix.android.ResourceIds.string.C3), Toast.LENGTH_SHORT).show()
                        return
                    }
                    if (!phone.isChinesePhone()) {
                        Toast.makeText(this, getString(com.belrorix.android.ResourceIds.string.A3), Toast.LENGTH_SHORT).show()
                        return
                    }
                    if (code.isEmpty()) {
                        Toast.makeText(this, getString(com.belrorix.android.ResourceIds.string.x3), Toast.LENGTH_SHORT).show()
                        return
                    }
                    if (!code.isSixDigitCode()) {
                        Toast.makeText(this, getString(com.belrorix.android.ResourceIds.string.y3), Toast.LENGTH_SHORT).show()
                        return
                    }
                }

                // The agreement gate comes after validation, so the dialog appears only for input
                // that has already passed. Its action reads isPasswordMode again when the user
                // agrees.
                if (!agreementCheckBox.isChecked) {
                    showAgreementDialog { submitAgreedLogin(this) }
                    return
                }

                if (isPasswordMode) submitPasswordLogin() else submitCodeLogin()
            }
        }

        fun submitAgreedLogin(activity: LoginActivity) {
            // Chooses the request from the mode at call time; its only caller is the agreement
            // action set up in onLoginClick.
            if (activity.isPasswordMode) activity.submitPasswordLogin() else activity.submitCodeLogin()
        }
    }
}
