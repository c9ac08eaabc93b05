/*
 * Robolectric tests of app start and login: splash routing by stored session, the consent dialog,
 * one-key login through PhoneNumberAuthHelper, SMS-code sending and login, password login, and the
 * field checks made before any request. Each test starts from TestSupport.reset(), and tearDown
 * clears the number given to PhoneNumberAuthHelper so a later test finds none. Screens are reached
 * as on a device: the launch intent resolved from the package manager, the splash delay advanced
 * on the main looper, then the next started intent built into an activity. Views and strings are
 * addressed through the Id and Str aliases of ResourceIds.
 */
package com.belrorix.android

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import app.device.DeviceIdentity
import app.util.AppPrefs
import com.belrorix.android.TestSupport.newPhone
import com.belrorix.android.TestSupport.server
import com.belrorix.android.TestSupport.visibleTexts
import com.belrorix.android.TestSupport.waitUntil
import com.belrorix.android.ui.LoginActivity
import com.belrorix.android.ui.MainActivity
import com.belrorix.android.ui.SocialLocationActivity
import com.belrorix.android.ui.SplashActivity
import com.belrorix.android.ui.WebViewActivity
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import com.belrorix.android.ResourceIds.id as Id
import com.belrorix.android.ResourceIds.string as Str

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Before fun setUp() = TestSupport.reset()

    /**
     * Without this, the number set in j3 would carry over and one-key login would succeed in later
     * tests.
     */
    @After fun tearDown() = PhoneNumberAuthHelper.setStandInNumber(null)

    /**
     * Expected texts are read from resources, so assertions follow resource changes.
     */
    private fun str(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    /** The launcher activity as Android starts it: MAIN/LAUNCHER resolved from the package manager. */
    private fun launchSplash(): SplashActivity {
        val app = RuntimeEnvironment.getApplication()
        // The intent comes from the manifest's MAIN/LAUNCHER entry, so the assertion below also
        // checks the launcher activity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
    }

    /** The next screen an activity opened, once it has opened one (network results included). */
    private fun next(from: Activity, timeoutMs: Long = 10_000): Intent {
        // Screens opened after a network reply start asynchronously; peek waits without taking the
        // intent, and nextStartedActivity then takes it.
        assertTrue(waitUntil(timeoutMs) { shadowOf(from).peekNextStartedActivity() != null })
        return shadowOf(from).nextStartedActivity
    }

    private fun <T : Activity> open(from: Activity, cls: Class<T>): T {
        val intent = next(from)
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Splash without a stored token -> the login screen after 1 s. */
    private fun openLogin(): LoginActivity {
        val splash = launchSplash()
        // Advancing the main looper by 1000 ms runs the splash delay at once.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        return open(splash, LoginActivity::class.java)
    }

    /**
     * The latest dialog must exist and be showing, or the test fails here.
     */
    private fun agreementDialog(): Dialog = ShadowDialog.getLatestDialog()!!.also { assertTrue(it.isShowing) }

    /**
     * The condition never holds, so this waits 200 ms for the click's asynchronous work.
     */
    private fun click(d: Dialog, id: Int) { d.findViewById<View>(id).performClick(); waitUntil(200) { false } }

    /** Login screen with the consent dialog agreed (the deferred one-key attempt finds no SIM). */
    private fun agreedLogin(): LoginActivity = openLogin().also { click(agreementDialog(), Id.k4) }

    /** Text of the latest toast, plain or ToastHelper's custom view. */
    private fun toast(): String? {
        val t: Toast = ShadowToast.getLatestToast() ?: return null
        // A toast with a custom view has its text in tv_toast, so that is read first and the plain
        // toast text is the fallback.
        return t.view?.findViewById<TextView>(R.id.tv_toast)?.text?.toString() ?: ShadowToast.getTextOfLatestToast()
    }

    private fun com.belrorix.stub.StubServer.Recorded.json() = com.google.gson.JsonParser.parseString(body).asJsonObject

    private fun LoginActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun LoginActivity.tap(id: Int) { findViewById<View>(id).performClick(); waitUntil(200) { false } }

    @Test fun j1_noToken_splashShowsVersionThenLogin() {
        val splash = launchSplash()
        val version = splash.findViewById<TextView>(R.id.tv_version).text.toString()
        assertEquals(splash.getString(R.string.version_format, DeviceIdentity.appVersion), version)
        // At 900 ms nothing has started; another 200 ms passes the 1 s delay and the login screen
        // opens.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        assertEquals(null, shadowOf(splash).peekNextStartedActivity())
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val login = open(splash, LoginActivity::class.java)
        assertTrue(splash.isFinishing)
        assertTrue(visibleTexts(login).containsAll(listOf("验证码登录", "密码登录", "本机号码一键登录")))
    }

    @Test fun j1_storedToken_refreshRoutesToMainOrOnboarding() {
        // The same stored-token path runs once for each onboarding state, and the onboarding state
        // alone picks the screen.
        for ((onboarded, screen) in listOf(true to MainActivity::class.java, false to SocialLocationActivity::class.java)) {
            val phone = TestSupport.signIn(onboarded = onboarded)
            // The old session id is kept to check that the refresh sends it and then stores a
            // different one.
            val oldKey = DeviceIdentity.sessionId
            server.clearRequests()
            val splash = launchSplash()
            assertEquals(screen.name, next(splash).component!!.className)
            assertEquals("Bearer $oldKey", server.requests("api/auth/refresh").single().header("Authorization"))
            assertEquals(server.userId(phone), DeviceIdentity.userId)
            assertTrue(DeviceIdentity.sessionId.isNotEmpty() && DeviceIdentity.sessionId != oldKey)
        }
        // An expired token: the refresh answers 401, which ends the stored session.
        TestSupport.reset()
        DeviceIdentity.saveSession(1, "expired")
        // Even after the 401, the splash still opens MainActivity, while the session and stored
        // token are cleared.
        assertEquals(MainActivity::class.java.name, next(launchSplash()).component!!.className)
        assertFalse(DeviceIdentity.hasSession())
        assertEquals("", AppPrefs.getUserToken())
    }

    @Test fun j2_consentDialog_agreeExitCrossAndLinks() {
        val login = openLogin()
        var dialog = agreementDialog()
        assertEquals(str(Str.T3), dialog.findViewById<TextView>(Id.n5).text.toString())
        // 《隐私政策》 and 《用户协议》 spans open the pages
        val content = dialog.findViewById<TextView>(Id.H4).text as Spanned
        // Clicking every ClickableSpan in the text should start exactly two web pages.
        val spans = content.getSpans(0, content.length, ClickableSpan::class.java)
        spans.forEach { it.onClick(dialog.findViewById(Id.H4)) }
        val pages = listOf(next(login), next(login))
        // Pages are compared as a set, since the span order is not fixed.
        assertEquals(setOf("privacy", "terms"), pages.map { it.getStringExtra(WebViewActivity.EXTRA_URL)!!.substringAfterLast('/') }.toSet())
        assertEquals(WebViewActivity::class.java.name, pages[0].component!!.className)
        // the cross only closes
        click(dialog, Id.X0)
        assertFalse(dialog.isShowing || login.isFinishing)
        // SMS send with the box unticked -> dialog; agree ticks the box and runs the deferred send
        val phone = newPhone()
        login.type(Id.a1, phone)
        login.tap(Id.V)
        dialog = agreementDialog()
        click(dialog, Id.k4)
        assertTrue(waitUntil { server.lastSmsCode(phone) != null })
        // Agreeing ticks the agreement checkbox and saves the consent, and the dialog closes.
        assertTrue(login.findViewById<CheckBox>(Id.l0).isChecked)
        assertFalse(dialog.isShowing)
        assertTrue(app.util.AppPrefs.isPrivacyAgreed())
        // the links on the screen
        login.tap(Id.Y4)
        assertTrue(next(login).getStringExtra(WebViewActivity.EXTRA_URL)!!.endsWith("/privacy"))
        // exit finishes the screen
        TestSupport.reset()
        val again = openLogin()
        click(agreementDialog(), Id.h4)
        assertTrue(again.isFinishing)
    }

    @Test fun j3_oneKeyLogin() {
        val phone = newPhone()
        // A new phone with a number available makes one-key login run right after consent and land
        // on onboarding as a new user.
        PhoneNumberAuthHelper.setStandInNumber(phone)
        val login = agreedLogin()
        assertEquals(SocialLocationActivity::class.java.name, next(login).component!!.className)
        // The token sent to api/auth/get_mobile must be the one PhoneNumberAuthHelper gives for
        // this phone.
        assertEquals(PhoneNumberAuthHelper.tokenFor(phone), server.requests("api/auth/get_mobile").last().json().get("token").asString)
        assertEquals(server.userId(phone), DeviceIdentity.userId)
        // no SIM: the failure toast, SMS login remains
        PhoneNumberAuthHelper.setStandInNumber(null)
        TestSupport.reset()
        val noSim = agreedLogin()
        // With no number, agreeing leads to the E3 toast and the screen stays open for SMS login.
        assertEquals(str(Str.E3), toast())
        assertFalse(noSim.isFinishing)
    }

    @Test fun j4_sendSmsCode_countdown() {
        val login = agreedLogin()
        val phone = newPhone()
        login.type(Id.a1, phone)
        login.tap(Id.V)
        assertTrue(waitUntil { server.lastSmsCode(phone) != null })
        // The server's code is exactly six digits.
        assertTrue(server.lastSmsCode(phone)!!.matches(Regex("\\d{6}")))
        assertEquals(str(Str.O3), toast())
        val button = login.findViewById<Button>(Id.V)
        assertFalse(button.isEnabled)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The countdown starts at 60, so after 2 s the text reads like "58s", which matches 5\ds.
        assertTrue(button.text.toString().matches(Regex("5\\ds")))
        // After another 60 s the countdown is over, the button is enabled again and shows N3.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertTrue(button.isEnabled)
        assertEquals(str(Str.N3), button.text.toString())
    }

    @Test fun j5_smsCodeLogin() {
        val login = agreedLogin()
        val phone = newPhone()
        login.type(Id.a1, phone)
        login.tap(Id.V)
        assertTrue(waitUntil { server.lastSmsCode(phone) != null })
        val code = server.lastSmsCode(phone)!!
        // Whichever of 000000 and 111111 differs from the real code is used, so the first attempt
        // is always wrong.
        login.type(Id.Y0, if (code == "000000") "111111" else "000000")
        login.tap(Id.F)
        assertTrue(waitUntil { toast() == "验证码错误或已失效" })
        login.type(Id.Y0, code)
        login.tap(Id.F)
        assertEquals(SocialLocationActivity::class.java.name, next(login).component!!.className)
        assertEquals(code, server.requests("api/auth/check_sms_verify_code").last().json().get("verify_code").asString)
        assertEquals(server.userId(phone), DeviceIdentity.userId)
    }

    @Test fun j6_passwordLogin() {
        val login = agreedLogin()
        // I3 switches to password mode, showing Z0 and hiding Y0.
        login.tap(Id.I3)
        assertEquals(View.VISIBLE, login.findViewById<View>(Id.Z0).visibility)
        assertEquals(View.GONE, login.findViewById<View>(Id.Y0).visibility)
        login.type(Id.a1, "13800000000")
        login.type(Id.Z0, "abc12399")
        login.tap(Id.F)
        assertTrue(waitUntil { toast() == "手机号或密码错误" })
        // After a failed password login the button is enabled again, so the user can retry.
        assertTrue(login.findViewById<Button>(Id.F).isEnabled)
        login.type(Id.Z0, "abc12345")
        login.tap(Id.F)
        assertNotNull(next(login).component)
        // The login is tied to the server user for 13800000000.
        assertEquals(server.userId("13800000000"), DeviceIdentity.userId)
        assertEquals("abc12345", server.requests("api/auth/password_login").last().json().get("password").asString)
    }

    @Test fun fieldChecks_toastAndSendNothing() {
        val login = agreedLogin()
        server.clearRequests()
        // Types the phone and the value into whichever second field is visible, taps the action
        // (login by default, V for sending the code) and expects that toast.
        fun check(phone: String, second: String, expected: Int, action: Int = Id.F) {
            login.type(Id.a1, phone)
            login.type(if (login.findViewById<View>(Id.Z0).visibility == View.VISIBLE) Id.Z0 else Id.Y0, second)
            login.tap(action)
            assertEquals(str(expected), toast())
        }
        // Empty phones give C3, and 12345678901, 1380000000 and 23800000000 all give A3.
        check("", "", Str.C3, Id.V)
        check("12345678901", "", Str.A3, Id.V)
        check("", "123456", Str.C3)
        check("1380000000", "123456", Str.A3)
        // In code mode an empty code gives x3 and a five-digit code y3; in password mode an empty
        // password gives B3 and "abc12" gives z3.
        check("13800000000", "", Str.x3)
        check("13800000000", "12345", Str.y3)
        login.tap(Id.I3)
        check("", "abc12345", Str.C3)
        check("23800000000", "abc12345", Str.A3)
        check("13800000000", "", Str.B3)
        check("13800000000", "abc12", Str.z3)
        // The log was cleared after consent, so an empty log shows that every check stopped before
        // any request.
        assertTrue(server.requests().isEmpty())
    }
}
