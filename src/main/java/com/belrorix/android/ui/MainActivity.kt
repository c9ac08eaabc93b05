/*
 * Hosts the home and profile tabs in one container. Tab clicks go through showTab, which marks the
 * chosen tab and swaps the fragment. Each creation also requests the system config, which is
 * stored twice: as JSON in AppPrefs and as an object on DeviceIdentity.
 */
package com.belrorix.android.ui

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.device.DeviceIdentity
import app.home.HomeFragment
import app.net.Net
import app.util.AppPrefs
import com.belrorix.android.R
import com.belrorix.android.base.BaseActivity
import com.belrorix.android.model.AnteaterViewModel
import com.google.gson.Gson
import kotlinx.coroutines.launch

/**
 * The main screen that login, the token refresh and the level test open: the home feed and the
 * profile under two bottom tabs. Its start loads the system config that the membership checks read.
 */
class MainActivity : BaseActivity() {

    companion object {
        @JvmStatic fun provideHomeFragment(): Fragment = HomeFragment()
        @JvmStatic fun provideViewModel() = AnteaterViewModel()
        @JvmStatic fun provideApi() = Net.api
        @JvmStatic fun provideGson() = Gson()
    }

    /**
     * The home fragment is created once and reused on every home tab click. The profile tab builds
     * a new ProfileFragment on each click.
     */
    private val homeFragment by lazy { provideHomeFragment() }
    private val api by lazy { provideApi() }
    private val gson by lazy { provideGson() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<TextView>(R.id.tab_home).setOnClickListener { showTab(homeFragment, R.id.tab_home) }
        findViewById<TextView>(R.id.tab_profile).setOnClickListener { showTab(ProfileFragment(), R.id.tab_profile) }
        showTab(homeFragment, R.id.tab_home)
        loadSystemConfig()
    }

    private fun showTab(fragment: Fragment, tab: Int) {
        findViewById<TextView>(R.id.tab_home).isSelected = tab == R.id.tab_home
        findViewById<TextView>(R.id.tab_profile).isSelected = tab == R.id.tab_profile
        // replace removes whatever fragment the container holds. commit schedules the change to
        // run later, not at once.
        supportFragmentManager.beginTransaction().replace(R.id.main_container, fragment).commit()
    }

    private fun loadSystemConfig() {
        lifecycleScope.launch {
            try {
                val res = api.getSystemConfig()
                // Only a successful response updates the stored config. A failed response or an
                // exception leaves the previous config in place.
                if (res.success) {
                    AppPrefs.setSystemConfig(gson.toJson(res.result))
                    DeviceIdentity.config = res.result
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
