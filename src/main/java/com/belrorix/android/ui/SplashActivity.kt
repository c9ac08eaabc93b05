/*
 * Chooses the first real screen from the stored user token. It also copies the "ext" intent extra
 * into DeviceIdentity.accountId and shows the app version. When a token exists, it starts a token
 * refresh with the session id and hands the result flow to TokenRefreshCollector, which picks the
 * next activity. Without a token, it opens login after a fixed delay.
 */
package com.belrorix.android.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.belrorix.android.R
import com.belrorix.android.base.BaseActivity
import com.belrorix.android.model.AnteaterViewModel
import app.device.DeviceIdentity
import kotlinx.coroutines.launch
import app.model.OneKeyRequestModel
import app.util.AppPrefs

@SuppressLint("CustomSplashScreen")
class SplashActivity : BaseActivity() {

    private val viewModel by lazy { provide() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        val userToken = AppPrefs.getUserToken()
        // If the extra is missing or the intent has no extras, accountId is set to null.
        readIntentExtras()

        // An empty token is treated the same as a missing one and goes to login.
        if(!userToken.isNullOrEmpty()){
            val oneKeyRequestModel = OneKeyRequestModel(DeviceIdentity.sessionId)
            viewModel.tokenRefresh(oneKeyRequestModel)
            // Collection starts after tokenRefresh is called. The collector is launched in
            // lifecycleScope and finishes this activity once it routes.
            observeTokenRefresh()
        } else {
            // The delay keeps the splash visible for 1000 ms before login opens.
            Handler(Looper.getMainLooper()).postDelayed({
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }, 1000)
        }

        // The version text is set on both branches, since the delayed and asynchronous navigation
        // only happens later.
        findViewById<TextView>(R.id.tv_version).text = getString(R.string.version_format, DeviceIdentity.appVersion)
    }

    private fun observeTokenRefresh() {
        lifecycleScope.launch {
            viewModel.tokenRefreshState.collect(TokenRefreshCollector(this@SplashActivity))
        }
    }

    fun readIntentExtras() {
        val extras = intent.extras
        val userId = extras?.getString("ext")

        DeviceIdentity.accountId = userId
    }

    companion object {
        @JvmStatic fun provide() = AnteaterViewModel()
    }
}
