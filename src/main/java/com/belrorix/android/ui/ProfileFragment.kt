/*
 * Shows the signed-in user's profile screen: user card, reading statistics, a menu of feature
 * rows, account actions and an app update check. Data comes from two places: the cached user in
 * DeviceIdentity, and request/collect pairs on AnteaterViewModel, where a request method is called
 * and the matching state flow is collected to update views. The order is fixed: onCreate registers
 * the result launchers, then onViewCreated binds every view and starts loading before click
 * listeners are attached. Password reset runs in a custom dialog with a shared resend countdown.
 * The update flow goes from version check to DownloadManager enqueue, then to a completion
 * broadcast and finally the package installer.
 */
package com.belrorix.android.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.belrorix.android.R
import com.belrorix.android.model.AnteaterViewModel
import com.belrorix.android.model.UiState
import com.bumptech.glide.Glide
import app.device.DeviceIdentity
import app.dialog.ConfirmDialog
import app.dialog.CountrySelectionSheet
import app.model.LocaleInfo
import app.model.PasswordLoginRequestModel
import app.model.SendCodeRequestModel
import app.model.UpdateInfoModel
import app.net.Net
import app.text.dpToPx
import app.text.isAlphanumericPassword
import app.text.isSixDigitCode
import app.util.ScreenUtil
import app.home.ProfileFragmentEditProfileClickListener
import app.home.ProfileFragmentMembershipClickListener
import app.home.ProfileFragmentVersionCheckClickListener
import app.home.ProfileFragmentWordQuizClickListener
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ProfileFragment : Fragment() {
    
    // Views
    private lateinit var containerView: View
    
    /**
     * User card views, all bound in initViews; as lateinit fields, touching them before
     * onViewCreated throws.
     */
    private lateinit var ivAvatar: CircleImageView
    private lateinit var ivAccountIcon: ImageView
    private lateinit var tvUsername: TextView
    private lateinit var tvUserId: TextView
    private lateinit var btnEditProfile: Button
    
    /**
     * Statistics views; filled by bindUserInfo from the cached user, never from a separate
     * request.
     */
    private lateinit var tvVersion: TextView
    private lateinit var tvReadTimes: TextView
    private lateinit var tvArticleCount: TextView
    private lateinit var tvWordCount: TextView
    
    /**
     * Membership and orders rows start as laid out and are hidden or shown only by the membership
     * state collector.
     */
    private lateinit var itemMembership: LinearLayout
    private lateinit var itemHistory: LinearLayout
    private lateinit var itemFavorites: LinearLayout
    private lateinit var itemOrders: LinearLayout
    
    private lateinit var itemVocabulary: LinearLayout
    private lateinit var tvVocabularyCount: TextView
    private lateinit var itemNotes: LinearLayout
    private lateinit var itemSubscriptions: LinearLayout
    private lateinit var itemWordQuiz: LinearLayout
    private lateinit var itemCountrySelection: LinearLayout
    private lateinit var itemPassword: LinearLayout
    private lateinit var tvCurrentCountry: TextView
    private lateinit var itemReadingSettings: LinearLayout
    private lateinit var itemNotifications: LinearLayout
    private lateinit var itemHelp: LinearLayout
    private lateinit var itemUserAgreement: LinearLayout
    private lateinit var itemPrivacyPolicy: LinearLayout
    
    private lateinit var itemInfoCollection: LinearLayout
    private lateinit var itemThirdPartyInfo: LinearLayout
    private lateinit var itemAbout: LinearLayout
    private lateinit var btnLogout: Button
    private lateinit var btnDestroy: Button
    
    /**
     * Version-check row; its dot and status text change only when checkForUpdate finds no
     * mandatory update.
     */
    private lateinit var itemVersionCheck: LinearLayout
    private lateinit var tvVersionStatus: TextView
    private lateinit var ivVersionDot: ImageView
    
    // 版本检查相关
    private var latestUpdateInfo: UpdateInfoModel? = null
    
    // ActivityResultLauncher
    private lateinit var editProfileLauncher: ActivityResultLauncher<Intent>
    /**
     * Registered in onCreate together with editProfileLauncher; both must exist before any row
     * click can launch them.
     */
    private lateinit var wordQuizLauncher: ActivityResultLauncher<Intent>
        /**
         * One countdown shared by every password dialog; replaced on each send and cancelled and
         * cleared when the dialog is dismissed.
         */
        private var sendCodeTimer: CountDownTimer? = null
    // 更新相关
    private var downloadId: Long = -1
    
    // ViewModel
    private val viewModel: AnteaterViewModel by lazy { AnteaterViewModel() }
    
    

    
    /**
     * Requests membership status, then collects the result for as long as the view exists. A row
     * is visible only when the remote config enables payment and the server reports isMember == 1.
     * For example, paymentEnabled true with isMember 0 hides both rows, and a null config hides
     * them regardless of membership. Loading and error states leave the current visibility
     * unchanged.
     */
    private fun loadMembershipStatus() {
        viewModel.getMembershipStatus()
        // 监听会员状态
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.membershipStatusState.collect { state ->
                when (state) {
                    is UiState.Success -> {
                        state.data?.let { membershipInfo ->
                            val paymentEnabled = DeviceIdentity.config?.paymentEnabled == true
                            val isMember = paymentEnabled && membershipInfo.isMember == 1
                            itemMembership.visibility = if (isMember) View.VISIBLE else View.GONE
                            itemOrders.visibility = if (isMember) View.VISIBLE else View.GONE
                        }
                    }
                    else -> {}
                }
            }
        }
    }
    
    /**
     * 绑定用户信息
     */
    private fun bindUserInfo() {
        // Does nothing when no user is cached. A missing profile shows 0 words, and reading time
        // is whole hours by integer division: 119 total minutes shows 1, 59 shows 0.
        DeviceIdentity.userInfo?.let { user ->
            // 字数统计（从 profile 中获取）
            tvWordCount.text = (user.profile?.vocalSize ?: 0).toString()
            
            // 用户名
            tvUsername.text = user.nickname
            
            // 文章数量
            tvArticleCount.text = user.articleSum.toString()
            
            // 阅读时间
            tvReadTimes.text = (user.totalMin / 60).toString()
            
            // Uses requireContext, so this must only run while the fragment is attached, which
            // holds inside view-scoped collectors.
            Glide.with(requireContext()).load(user.avatar).into(ivAvatar)
        }
    }
    
    /**
     * 观察 ViewModel 状态
     */
    private fun observeState() {
        // 观察用户信息
        viewLifecycleOwner.lifecycleScope.launch {
            // A successful fetch is cached in DeviceIdentity before binding, so the next initViews
            // sees a non-null user and skips the request. Null data is ignored.
            viewModel.userInfoState.collect { state ->
                when (state) {
                    is UiState.Success -> {
                        state.data?.let {
                            // 保存到本地
                            DeviceIdentity.userInfo = it
                            // 更新视图
                            bindUserInfo()
                        }
                    }
                    else -> {}
                }
            }
        }
        
        // 观察生词数量
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.vocabularyListState.collect { state ->
                when (state) {
                    is UiState.Success -> {
                        // A null or empty list shows 0; a non-empty list guarantees data is
                        // non-null, so the !! cannot throw here.
                        tvVocabularyCount.text = if (state.data.orEmpty().isEmpty()) "0" else state.data!!.size.toString()
                    }
                    is UiState.Error -> {
                        // Errors also show 0 rather than leaving a stale count; loading states
                        // keep the current text.
                        tvVocabularyCount.text = "0"
                    }
                    else -> {}
                }
            }
        }
        
        // 观察账号注销状态
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.accountDestructionState.collect { state ->
                when (state) {
                    is UiState.Success -> {
                        // 注销成功，清除本地数据并跳转到登录页
                        DeviceIdentity.userInfo = null
                        // Local user and session are cleared before navigating, so the login
                        // screen starts with no cached identity.
                        DeviceIdentity.clearSession(true)
                        
                        val intent = Intent(requireContext(), LoginActivity::class.java)
                        // NEW_TASK with CLEAR_TASK removes the current task, so Back cannot return
                        // to this profile after the account is gone.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                    }

                    else -> {}
                }
            }
        }
        // 观察重置密码
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.passwordResetState.collect { state ->
                when (state) {
                    is UiState.Error -> {
                        // Error toasts show the message text from the state as is; success shows
                        // the localized confirmation.
                        Toast.makeText(requireContext(), state.message, Toast.LENGTH_SHORT).show()

                    }
                    is UiState.Success -> Toast.makeText(requireContext(), getString(R.string.password_reset_success), Toast.LENGTH_SHORT).show()
                    else -> {}
                }
            }
        }
    }

    
    
    /**
     * Same exit path as account destruction: clear the cache and session, tell the view model,
     * then restart at login in a fresh task.
     */
    private fun logout() {
        DeviceIdentity.userInfo = null
        DeviceIdentity.clearSession(true)
        viewModel.logout()
        val intent = Intent(requireContext(), LoginActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        
    }
    /**
     * Launchers are registered here because registerForActivityResult must be called before the
     * fragment reaches STARTED; registering them later from a click would throw.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // 初始化ActivityResultLauncher
        editProfileLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            handleEditProfileResult(result)
        }
        
        wordQuizLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            onWordQuizResult(result)
        }
        
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        
        try {
            // The receiver is registered only after an update download starts, so unregistering
            // when it was never registered throws; that exception is swallowed here.
            requireContext().unregisterReceiver(downloadCompleteReceiver)
        } catch (_: Exception) {
        }
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Views must be bound before setupClickListeners, which dereferences the lateinit fields.
        initViews(view)
        setupClickListeners()
    }
    
    // Broadcast receiver for download completion
    private val downloadCompleteReceiver = object : BroadcastReceiver() {
        // DOWNLOAD_COMPLETE is broadcast for every finished download, so the extra id is matched
        // against downloadId before installing.
        override fun onReceive(context: Context, intent: Intent?) {
            intent?.let {
                val id = it.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                if (id == downloadId) {
                    installUpdate()
                }
            }
        }
    }

    /**
     * 初始化视图
     */
    private fun initViews(view: View) {
        // Bound here with the other views; nothing else in this class reads it.
        containerView = view.findViewById(R.id.profile_container)

        ScreenUtil.getStatusBarInset(requireActivity())
        
        // 用户信息卡片
        ivAvatar = view.findViewById(R.id.iv_avatar)
        ivAccountIcon = view.findViewById(R.id.iv_account_icon)
        tvUsername = view.findViewById(R.id.tv_username)
        tvUserId = view.findViewById(R.id.tv_user_id)
        btnEditProfile = view.findViewById(R.id.btn_edit_profile)

        // 版本
        tvVersion = view.findViewById(R.id.tv_version)
        // Fills the version format string with the locally reported app version, independent of
        // the remote check.
        tvVersion.text = getString(R.string.version_format, DeviceIdentity.appVersion)
        
        // 统计信息
        tvReadTimes = view.findViewById(R.id.tv_read_times)
        tvArticleCount = view.findViewById(R.id.tv_article_count)
        tvWordCount = view.findViewById(R.id.tv_word_count)
        
        // 功能菜单
        itemMembership = view.findViewById(R.id.item_membership)
        itemWordQuiz = view.findViewById(R.id.item_word_quiz)
        itemHistory = view.findViewById(R.id.item_history)
        itemFavorites = view.findViewById(R.id.item_favorites)
        itemOrders = view.findViewById(R.id.item_orders)
        itemVocabulary = view.findViewById(R.id.item_vocabulary)
        tvVocabularyCount = view.findViewById(R.id.tv_vocabulary_count)
        itemNotes = view.findViewById(R.id.item_notes)
        itemSubscriptions = view.findViewById(R.id.item_subscriptions)
        itemCountrySelection = view.findViewById(R.id.item_country_selection)
        itemPassword = view.findViewById(R.id.item_password)
        tvCurrentCountry = view.findViewById(R.id.tv_current_country)
        itemReadingSettings = view.findViewById(R.id.item_reading_settings)
        itemNotifications = view.findViewById(R.id.item_notifications)
        itemHelp = view.findViewById(R.id.item_help)
        itemUserAgreement = view.findViewById(R.id.item_user_agreement)
        itemPrivacyPolicy = view.findViewById(R.id.item_privacy_policy)
        
        itemInfoCollection = view.findViewById(R.id.item_info_collection)
        itemThirdPartyInfo = view.findViewById(R.id.item_third_party_info)
        itemAbout = view.findViewById(R.id.item_about)
        btnLogout = view.findViewById(R.id.btn_logout)
        btnDestroy = view.findViewById(R.id.btn_destroy)
        
        // 初始化语言显示
        updateLanguageLabel()
        
        // 初始化版本检查
        itemVersionCheck = view.findViewById(R.id.item_version_check)
        // Bound before the update check below, whose result writes into these views.
        tvVersionStatus = view.findViewById(R.id.tv_version_status)
        ivVersionDot = view.findViewById(R.id.iv_version_dot)
        
        // A cached user is bound at once; otherwise the profile is fetched and bound later by the
        // userInfoState collector.
        if (DeviceIdentity.userInfo == null) {
            viewModel.getUserProfile()
        } else {
            bindUserInfo()
        }

        // 加载会员状态
        loadMembershipStatus()

        // 加载生词数量
        viewModel.getVocabularyList()

        // Automatic check with isManualCheck false: failures stay silent and an optional update
        // only marks the row, but a mandatory update still opens its dialog.
        checkForUpdate()

        // Collectors launch in the view lifecycle scope, so they stop when the view is destroyed
        // and restart on the next onViewCreated.
        observeState()

    }
    
    /**
     * 设置点击事件
     */
    private fun setupClickListeners() {
        // These four rows use listener classes that receive the fragment itself; the rest use
        // inline lambdas calling private methods.
        btnEditProfile.setOnClickListener(ProfileFragmentEditProfileClickListener(this))
        itemMembership.setOnClickListener(ProfileFragmentMembershipClickListener(this))
        itemWordQuiz.setOnClickListener(ProfileFragmentWordQuizClickListener(this))
        itemCountrySelection.setOnClickListener{openCountrySelection()} 
        itemPassword.setOnClickListener{showPasswordResetDialog()} 
        itemHistory.setOnClickListener{openHistory()} 
        itemFavorites.setOnClickListener{openFavorites()} 
        itemOrders.setOnClickListener{openOrders()} 
        itemVocabulary.setOnClickListener{openVocabularyList()} 
        itemNotes.setOnClickListener{openNotesInfo()} 
        itemSubscriptions.setOnClickListener{openSubscriptionInfo()} 
        itemReadingSettings.setOnClickListener{openReadingInfo()} 
        itemNotifications.setOnClickListener{openNotificationInfo()} 
        itemHelp.setOnClickListener{openFeedback()} 
        itemUserAgreement.setOnClickListener{openUserAgreement()} 
        itemPrivacyPolicy.setOnClickListener{openPrivacyPolicy()} 
        itemInfoCollection.setOnClickListener{openDataCollectionInfo()} 
        itemThirdPartyInfo.setOnClickListener{openThirdPartyInfo()} 
        itemAbout.setOnClickListener{openAboutPage()} 
        itemVersionCheck.setOnClickListener(ProfileFragmentVersionCheckClickListener(this))
        btnLogout.setOnClickListener{showLogoutDialog()} 
        btnDestroy.setOnClickListener{showDestroyAccountDialog()} 
    }
    
    /**
     * Public entry points that forward to private navigation, so code outside this class can start
     * these actions without touching launchers.
     */
    fun onEditProfileClicked() = launchEditProfile()

    fun onMembershipClicked() = openMembershipCenter()

    fun onWordQuizClicked() = launchWordQuiz()

    /**
     * The flag is passed through unchanged: true shows dialogs and toasts for every outcome, false
     * stays mostly silent.
     */
    fun onVersionCheckClicked(isManualCheck: Boolean) = checkForUpdate(isManualCheck)

    /**
     * 启动编辑资料页面
     */
    private fun launchEditProfile() {
        val intent = Intent(requireContext(), EditProfileActivity::class.java)
        // Goes through the launcher, not startActivity, so the returned result reaches
        // handleEditProfileResult.
        editProfileLauncher.launch(intent)
    }

    private fun openMembershipCenter() {
        MembershipDetailActivity.start(requireActivity())
    }
    
    /**
     * 启动单词测验
     */
    private fun launchWordQuiz() {
        val intent = Intent(requireContext(), WordQuizActivity::class.java)
        // Tags the quiz launch with the key "from" and the value "profile".
        intent.putExtra("from", "profile")
        wordQuizLauncher.launch(intent)
    }
    
    /**
     * 打开国家/地区选择页面
     */
    private fun openCountrySelection() {
        // The selected locale argument is not read; the label is rebuilt from
        // DeviceIdentity.localeInfo, so it shows what is stored there after selection.
        val bottomSheet = CountrySelectionSheet().apply {
            setListener(object : CountrySelectionSheet.OnCountrySelectedListener {
                override fun onCountrySelected(locale: LocaleInfo) {
                    updateLanguageLabel()
                }
            })
        }
        // Shown on childFragmentManager, so the sheet is tied to this fragment's lifetime.
        bottomSheet.show(childFragmentManager, "country_selection")
    }
    
    /**
     * 打开历史记录
     */
    private fun openHistory() {
        HistoryActivity.launch(requireContext())
    }
    
    /**
     * 打开收藏夹
     */
    private fun openFavorites() {
        CollectionsActivity.start(requireContext())
    }
    
    /**
     * 打开我的订单页面
     */
    private fun openOrders() {
        OrderListActivity.start(requireContext())
    }

    private fun openVocabularyList() {
        val intent = Intent(requireContext(), VocabularyListActivity::class.java)
        startActivity(intent)
    }
    
    /**
     * 打开笔记信息页面
     */
    private fun openNotesInfo() {
        // The notes, subscriptions, reading settings, notification and about rows all open the
        // same "about" path and differ only in the title passed in.
        WebViewActivity().launch(
                requireContext(),
                Net.buildWwwUrl("about"),
                getString(R.string.notes_title)
        )
    }
    
    /**
     * 打开订阅信息页面
     */
    private fun openSubscriptionInfo() {
        WebViewActivity().launch(
                requireContext(),
                Net.buildWwwUrl("about"),
                getString(R.string.subscriptions_title)
        )
    }
    
    /**
     * 打开阅读设置页面
     */
    private fun openReadingInfo() {
        WebViewActivity().launch(
                requireContext(),
                Net.buildWwwUrl("about"),
                getString(R.string.reading_settings_title)
        )
    }
    
    /**
     * 打开通知信息页面
     */
    private fun openNotificationInfo() {
        WebViewActivity().launch(
                requireContext(),
                Net.buildWwwUrl("about"),
                getString(R.string.notifications_title)
        )
    }
    
    /**
     * 打开帮助与反馈页面
     */
    private fun openFeedback() {
        // Help and the policy rows each pass their own path to Net.buildWwwUrl with a matching
        // localized title.
        WebViewActivity().launch(
                requireContext(),
                Net.buildWwwUrl("feedback"),
                getString(R.string.help_feedback_title)
        )
    }
    
    /**
     * 打开用户协议页面
     */
    private fun openUserAgreement() {
        WebViewActivity().launch(
                requireContext(),
                Net.buildWwwUrl("terms"),
                getString(R.string.user_agreement_title)
        )
    }
    
    /**
     * 打开隐私政策页面
     */
    private fun openPrivacyPolicy() {
        WebViewActivity().launch(
                requireContext(),
                Net.buildWwwUrl("privacy"),
                getString(R.string.privacy_policy_title)
        )
    }
    
    /**
     * 打开我们的数据收集页面
     */
    private fun openDataCollectionInfo() {
        WebViewActivity().launch(
                requireContext(),
                Net.buildWwwUrl("data-collection"),
                getString(R.string.info_collection_title)
        )
    }
    
    /**
     * 打开第三方信息页面
     */
    private fun openThirdPartyInfo() {
        WebViewActivity().launch(
                requireContext(),
                Net.buildWwwUrl("third-party"),
                getString(R.string.third_party_info_title)
        )
    }
    
    /**
     * 打开关于页面
     */
    private fun openAboutPage() {
        WebViewActivity().launch(
                requireContext(),
                Net.buildWwwUrl("about"),
                getString(R.string.about_title)
        )
    }
    
    /**
     * 处理编辑资料页面返回结果
     */
    private fun handleEditProfileResult(result: ActivityResult) {
        // Only RESULT_OK triggers a refetch; the new profile arrives through the userInfoState
        // collector, which caches and rebinds it.
        if (result.resultCode == Activity.RESULT_OK) {
            // 刷新用户信息
            viewModel.getUserProfile()
        }
    }
    
    /**
     * 处理单词测验页面返回结果
     */
    private fun onWordQuizResult(result: ActivityResult) {
    }
    
    /**
     * 显示退出登录对话框
     */
    private fun showLogoutDialog() {
        // Confirm runs the full logout; cancel only closes the dialog.
        val dialog = ConfirmDialog(requireContext()).apply {
            setTitleText(getString(R.string.logout))
            setMessageText(getString(R.string.logout_message))
            setCancelText(getString(R.string.cancel))
            setConfirmText(getString(R.string.logout))
            setListener(object : ConfirmDialog.Listener {
                override fun onConfirm() {
                    logout()
                }

                override fun onCancel() {

                }
            })
        }
        dialog.show()
    }
    
    /**
     * 显示注销账号对话框
     */
    private fun showDestroyAccountDialog() {
        // Confirm only sends the delete request; navigation to login happens in the
        // accountDestructionState collector once it succeeds.
        val dialog = ConfirmDialog(requireContext()).apply {
            setTitleText(getString(R.string.destroy_account))
            setMessageText(getString(R.string.destroy_account_message))
            setCancelText(getString(R.string.cancel))
            setConfirmText(getString(R.string.destroy_account))
            setListener(object : ConfirmDialog.Listener {
                override fun onConfirm() {
                    destroyAccount()
                }

                override fun onCancel() {

                }
            })
        }
        dialog.show()
    }


    private fun showPasswordResetDialog() {
        // Built as a plain Dialog with a custom layout, so all button behaviour is wired by hand
        // below.
        val dialog = Dialog(requireContext(), R.style.CustomDialog).apply {
            // 使用自定义布局
            val view = this@ProfileFragment.layoutInflater.inflate(R.layout.dialog_password_reset, null)
            setContentView(view)
            
            // 设置对话框窗口属性
            window?.apply {
                val layoutParams = attributes
                // Width is the screen width in pixels minus 48.dpToPx(), giving side margins;
                // height wraps the content.
                layoutParams.width = resources.displayMetrics.widthPixels - 48.dpToPx()
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                setGravity(Gravity.CENTER)
                attributes = layoutParams
            }
            
            // 设置可以点击外部区域关闭
            setCancelable(true)
            // The dialog can be closed by Back or an outside tap, and both paths run the dismiss
            // listener that stops the timer and the collector.
            setCanceledOnTouchOutside(true)
            
            // 初始化视图
            val verifyCodeInput = view.findViewById<EditText>(R.id.et_verify_code)


            val sendCodeBtn = view.findViewById<TextView>(R.id.tv_send_code)
            val newPasswordInput = view.findViewById<EditText>(R.id.et_new_password)
            val confirmPasswordInput = view.findViewById<EditText>(R.id.et_confirm_password)
            val cancelBtn = view.findViewById<TextView>(R.id.tv_cancel)
            val submitBtn = view.findViewById<TextView>(R.id.tv_submit)

            // 获取手机号
            val phoneNumber = DeviceIdentity.userInfo?.phone

            // 发送验证码按钮（带防抖）
            sendCodeBtn.setOnClickListener {
                // Uses the phone number read once when the dialog was built, not a fresh value at
                // click time.
                sendVerificationCode(phoneNumber, sendCodeBtn, verifyCodeInput)
            }

            // 监听验证码发送状态
            val sendCodeJob = lifecycleScope.launch {
                // This collector runs in the fragment's lifecycleScope, not the view's, so it is
                // cancelled explicitly through sendCodeJob when the dialog is dismissed.
                viewModel.sendCodeState.collect { state ->
                    when (state) {
                        is UiState.Error -> {
                            Toast.makeText(requireContext(), getString(R.string.send_code_failed), Toast.LENGTH_SHORT).show()
                        }

                        else -> {

                        }
                    }

                }
            }

            // Runs for every way the dialog closes (cancel button, Back, outside tap or a
            // successful submit), so the countdown and collector never outlive it.
            setOnDismissListener { dialog ->
                cancelSendCode(sendCodeJob, dialog) // 传递 Dialog 引用
            }

            // 取消按钮
            cancelBtn.setOnClickListener { dismiss() }

            // 提交按钮
            submitBtn.setOnClickListener {
                // The dialog is passed in so a valid submission can close it.
                submitPasswordReset(verifyCodeInput, newPasswordInput, confirmPasswordInput, phoneNumber,  this)
            }
        }
        dialog.show()
    }

    /**
     * Cancelling the timer stops pending ticks; clearing the field lets the next dialog start
     * fresh.
     */
    private fun cancelSendCode(sendCodeJob: Job, dialog: DialogInterface) {
        sendCodeTimer?.cancel()
        sendCodeTimer = null
        sendCodeJob.cancel()
    }

    /**
     * 发送验证码
     */
    private fun sendVerificationCode(
        phoneNumber: String?,
        sendCodeBtn: TextView,
        verifyCodeInput: EditText
    ) {
        // Without a phone number nothing is sent, and the button stays enabled because the check
        // comes first.
        if (phoneNumber.isNullOrEmpty()) {
            Toast.makeText(requireContext(), getString(R.string.phone_missing), Toast.LENGTH_SHORT).show()
            return
        }

        // 禁用按钮
        sendCodeBtn.isEnabled = false

        // 取消之前的倒计时
        sendCodeTimer?.cancel()

        // 创建新的倒计时
        sendCodeTimer = object : CountDownTimer(60000, 1000) {
            // Shows whole seconds left, rounded down: 42300 ms remaining shows "42s". Ticks come
            // every 1000 ms over a 60000 ms span.
            override fun onTick(millisUntilFinished: Long) {
                sendCodeBtn.text = "${millisUntilFinished / 1000}s"
            }

            // Only the timer re-enables the button, so resending is blocked for the full minute
            // even if the request fails.
            override fun onFinish() {
                sendCodeBtn.isEnabled = true
                sendCodeBtn.text = getString(R.string.resend_code)
            }
        }.start()

        // 调用API发送验证码
        viewModel.sendCode(SendCodeRequestModel(phoneNumber))
        // The "sent" toast appears as soon as the request is issued; a failure is reported
        // separately by the sendCodeState collector.
        Toast.makeText(requireContext(), getString(R.string.code_sent), Toast.LENGTH_SHORT).show()

        // 自动聚焦验证码输入框
        verifyCodeInput.requestFocus()
    }

    /**
     * 提交密码重置
     */
    private fun submitPasswordReset(
        verifyCodeInput: EditText,
        newPasswordInput: EditText,
        confirmPasswordInput: EditText,
        phoneNumber: String?,
        dialog: Dialog
    ) {
        // All three inputs are trimmed, so surrounding spaces never count toward the code or the
        // password.
        val verifyCode = verifyCodeInput.text.toString().trim()
        val newPassword = newPasswordInput.text.toString().trim()
        val confirmPassword = confirmPasswordInput.text.toString().trim()

        // 验证输入
        when {
            // Checks run in order and stop at the first failure: empty code, then a code that is
            // not six digits, then a password that fails isAlphanumericPassword, then a mismatch
            // between the two password fields.
            verifyCode.isEmpty() -> {
                Toast.makeText(requireContext(), getString(R.string.verify_code_empty), Toast.LENGTH_SHORT).show()
                return
            }
            !verifyCode.isSixDigitCode() ->{
                Toast.makeText(requireContext(), getString(R.string.verify_code_invalid), Toast.LENGTH_SHORT).show()
                return
            }
            !newPassword.isAlphanumericPassword() -> {
                Toast.makeText(requireContext(), getString(R.string.password_invalid), Toast.LENGTH_SHORT).show()
                return
            }
            // Compared after trimming, so "abc123 " and "abc123" count as equal.
            newPassword != confirmPassword -> {
                Toast.makeText(requireContext(), getString(R.string.password_mismatch), Toast.LENGTH_SHORT).show()
                return
            }
        }

        // The phone is checked only after the inputs pass. The dialog closes right after the
        // request is sent; the outcome arrives as a toast from the passwordResetState collector.
        if (!phoneNumber.isNullOrEmpty()) {
            viewModel.resetPassword(PasswordLoginRequestModel(phoneNumber, newPassword, verifyCode))
            // ✅ 所有验证通过，关闭对话框
            dialog.dismiss()
        } else {
            Toast.makeText(requireContext(), getString(R.string.phone_missing), Toast.LENGTH_SHORT).show()

        }
    }
    
    /**
     * 显示强制更新对话框
     */
    private fun showMandatoryUpdateDialog(updateInfo: UpdateInfoModel) {
        // The cancel text is empty and the dialog is not cancelable; the only cancel route in the
        // listener finishes the whole activity.
        val dialog = ConfirmDialog(requireContext()).apply {
            setTitleText(getString(R.string.force_update_title))
            setMessageText("${updateInfo.title}\n\n${updateInfo.updateContent}")
            setCancelText("")
            setConfirmText(getString(R.string.update_now))
            setListener(object : ConfirmDialog.Listener {
                override fun onConfirm() {
                    // Confirm starts the download; installation waits for the completion
                    // broadcast.
                    downloadUpdate(updateInfo.url)
                }

                override fun onCancel() {
                    requireActivity().finish()
                }
            })
            setCancelable(false)
        }
        dialog.show()
    }
    
    /**
     * 显示普通更新对话框
     */
    private fun showUpdateDialog(updateInfo: UpdateInfoModel, isForced: Boolean) {
        // The callers here always pass isForced false, so the cancel label is "update later" and
        // cancelling just closes the dialog.
        val dialog = ConfirmDialog(requireContext()).apply {
            setTitleText(getString(R.string.new_version_title))
            setMessageText("${updateInfo.title}\n\n${updateInfo.updateContent}")
            setCancelText(if (isForced) "" else getString(R.string.update_later))
            setConfirmText(getString(R.string.update_now))
            setListener(object : ConfirmDialog.Listener {
                override fun onConfirm() {
                    downloadUpdate(updateInfo.url)
                }

                override fun onCancel() {
                    if (isForced) requireActivity().finish()
                }
            })
        }
        dialog.show()
    }

    /**
     * 更新语言标签显示
     */
    private fun updateLanguageLabel() {
        // No stored locale shows the Chinese label. Region matters only for zh and en; other
        // listed languages match on the code alone. Anything else shows "language-region", so zh
        // with region HK falls through to "zh-HK".
        val appInfo = DeviceIdentity.localeInfo
        val display = if (appInfo == null) {
            "中文"
        } else {
            val lang = appInfo.language
            val region = appInfo.region
            when {
                lang == "zh" && region == "TW" -> "中文 (繁體)"
                lang == "zh" && region == "CN" -> "中文"
                lang == "en" && region == "US" -> "English (US)"
                lang == "en" && region == "GB" -> "English (UK)"
                lang == "ja" -> "日本語"
                lang == "ko" -> "한국어"
                lang == "ar" -> "العربية"
                lang == "bn" -> "বাংলা"
                lang == "de" -> "Deutsch"
                lang == "es" -> "Español"
                lang == "fa" -> "فارسی"
                lang == "fr" -> "Français"
                lang == "hi" -> "हिन्दी"
                lang == "id" -> "Bahasa Indonesia"
                lang == "pt" -> "Português"
                lang == "ru" -> "Русский"
                lang == "th" -> "ไทย"
                lang == "tr" -> "Türkçe"
                lang == "ur" -> "اردو"
                lang == "vi" -> "Tiếng Việt"
                else -> "$lang-$region"
            }
        }
        tvCurrentCountry.text = display
    }

    /**
     * 检查更新
     */
    private fun checkForUpdate(isManualCheck: Boolean = false) {
        // Runs in the fragment's lifecycleScope; the toasts and view updates below assume the
        // fragment and its views still exist when the response arrives.
        lifecycleScope.launch {
            try {
                val resp = Net.api.getVersionInfo()
                val updateInfo = resp.result
                // An unsuccessful response or a null result is treated as a failed check, shown
                // only for manual checks.
                if (!resp.success || updateInfo == null) {
                    if (isManualCheck) {
                        Toast.makeText(requireContext(), R.string.update_check_failed, Toast.LENGTH_SHORT).show()
                    }
                    return@launch
                }

                // Stored in latestUpdateInfo; nothing else in this class reads it.
                latestUpdateInfo = updateInfo

                val appVersion = DeviceIdentity.appVersion
                // Missing remote fields default to the local version, so they compare equal and
                // cannot trigger an update.
                val remoteVersion = updateInfo.version ?: appVersion
                val minVersion = updateInfo.minVersion ?: appVersion
                // Worked case: app 1.2.0, remote 1.3 and minVersion 1.2.5 give hasNewer true, and
                // since 1.2.5 is above 1.2.0, mustUpdate is true whatever forceUpdate says.
                val hasNewer = compareVersions(remoteVersion, appVersion) > 0
                // A force flag counts only when the remote version is actually newer, so a forced
                // release equal to the app's version does nothing.
                val forced = updateInfo.forceUpdate == true && hasNewer
                // 当前版本低于最低版本，或新版本标记为强制时必须更新
                val mustUpdate = forced || compareVersions(minVersion, appVersion) > 0

                // A mandatory update returns early, so the status row is not updated in that case.
                if (mustUpdate) {
                    showMandatoryUpdateDialog(updateInfo)
                    return@launch
                }

                // An optional update marks the row with the dot and status color; the dialog
                // appears only for manual checks.
                if (hasNewer) {
                    ivVersionDot.visibility = View.VISIBLE
                    tvVersionStatus.text = getString(R.string.version_new_available)
                    tvVersionStatus.setTextColor(resources.getColor(R.color.version_status_new, null))
                    if (isManualCheck) {
                        showUpdateDialog(updateInfo, false)
                    }
                } else {
                    ivVersionDot.visibility = View.GONE
                    tvVersionStatus.text = getString(R.string.version_up_to_date)
                    tvVersionStatus.setTextColor(resources.getColor(R.color.version_status_latest, null))
                    if (isManualCheck) {
                        Toast.makeText(requireContext(), R.string.already_latest_version, Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                // Any exception, including network errors, ends the check; the row keeps its
                // previous state.
                e.printStackTrace()
                if (isManualCheck) {
                    Toast.makeText(requireContext(), R.string.update_check_failed, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Compares dotted versions number by number from the left and returns the sign at the first
     * difference. Missing or non-numeric parts count as 0, so "1.2" equals "1.2.0", "1.10" beats
     * "1.9", and "1.2-beta" compares like "1.0".
     */
    private fun compareVersions(v1: String, v2: String): Int {
        val a = v1.split(".")
        val b = v2.split(".")
        repeat(maxOf(a.size, b.size)) { i ->
            val n1 = a.getOrNull(i)?.toIntOrNull() ?: 0
            val n2 = b.getOrNull(i)?.toIntOrNull() ?: 0
            if (n1 > n2) return 1
            if (n1 < n2) return -1
        }
        return 0
    }

    /**
     * 注销账号
     */
    private fun destroyAccount() {
        // The result is handled by the accountDestructionState collector, which clears local data
        // and goes to login.
        viewModel.deleteAccount()
    }
    
    /**
     * 下载更新
     */
    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private fun downloadUpdate(url: String?) {
        // A missing URL stops here with a toast; nothing is enqueued and no receiver is
        // registered.
        if (url.isNullOrEmpty()) {
            Toast.makeText(requireContext(), R.string.update_url_missing, Toast.LENGTH_SHORT).show()
            return
        }
        
        // Saved under a fixed file name in the app's external Downloads directory, with a
        // notification shown during and after the download, and allowed on metered and roaming
        // networks.
        val request = DownloadManager.Request(Uri.parse(url))
            .setTitle(getString(R.string.update_download_title))
            .setDescription(getString(R.string.update_download_description))
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalFilesDir(requireContext(), Environment.DIRECTORY_DOWNLOADS, "belrorix_update.apk")
            .setAllowedOverMetered(true)
            .setAllowedOverRoaming(true)
        
        val downloadManager = requireContext().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The returned id is kept so the completion broadcast can be matched and the file located
        // by installUpdate.
        downloadId = downloadManager.enqueue(request)
        
        Toast.makeText(requireContext(), R.string.update_download_started, Toast.LENGTH_SHORT).show()
        
        // The receiver is registered on each download start and unregistered in onDestroyView.
        requireContext().registerReceiver(downloadCompleteReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }
    
    /**
     * 安装更新
     */
    @SuppressLint("UnsafeImplicitIntentLaunch")
    private fun installUpdate() {
        val downloadManager = requireContext().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // DownloadManager returns null for a download that did not finish successfully, and then
        // nothing is launched.
        val apkUri = downloadManager.getUriForDownloadedFile(downloadId)

        if (apkUri != null) {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(
                    apkUri,
                    "application/vnd.android.package-archive"
                )
                // The read grant lets the installer open the content URI; NEW_TASK allows the
                // install screen to start from here.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            startActivity(intent)
        }
    }


}
