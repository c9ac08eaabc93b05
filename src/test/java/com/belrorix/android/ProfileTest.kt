/*
 * Tests the profile tab of the main screen under Robolectric. It covers what the tab shows after
 * sign-in, the screens and web pages its rows open, profile editing with an avatar upload, the
 * password-reset dialog, logout, account deletion, update checks and the language sheet. Each test
 * signs in through TestSupport, opens the tab with openProfile and drives clicks through small
 * Activity and Dialog helpers. The checks read intents captured by Robolectric, toasts, stored
 * preferences and the requests the server recorded. PickedImages is a content provider under the
 * test.picked authority that answers the avatar picker's lookups.
 */
package com.belrorix.android

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.DownloadManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.os.Process
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.device.DeviceIdentity
import app.dialog.CountrySelectionSheet
import app.model.AddVocabularyEntry
import app.model.CreateOrderRequest
import app.model.LocaleInfo
import app.net.Net
import app.util.AppPrefs
import com.belrorix.android.TestSupport.server
import com.belrorix.android.TestSupport.signIn
import com.belrorix.android.TestSupport.visibleTexts
import com.belrorix.android.TestSupport.waitUntil
import com.belrorix.android.ui.CollectionsActivity
import com.belrorix.android.ui.EditProfileActivity
import com.belrorix.android.ui.HistoryActivity
import com.belrorix.android.ui.LoginActivity
import com.belrorix.android.ui.MainActivity
import com.belrorix.android.ui.MembershipDetailActivity
import com.belrorix.android.ui.OrderListActivity
import com.belrorix.android.ui.ProfileFragment
import com.belrorix.android.ui.SplashActivity
import com.belrorix.android.ui.VocabularyListActivity
import com.belrorix.android.ui.WebViewActivity
import com.belrorix.android.ui.WordQuizActivity
import java.io.ByteArrayInputStream
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast

/** J25-J32: the profile tab of the main screen and what it opens. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    private val app: Context get() = RuntimeEnvironment.getApplication()

    /** The main screen as login opens it, on its profile tab, once the user has loaded. */
    private fun openProfile(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tab_profile).performClick()
        // The lookup is nullable because tv_username may not exist until the profile fragment is
        // created; a non-empty name means the user has loaded.
        assertTrue(waitUntil { main.findViewById<TextView?>(R.id.tv_username)?.text?.isNotEmpty() == true })
        return main
    }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Dialog.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Reads every visible text under the dialog's decor view; window!! assumes the dialog has been
     * shown.
     */
    private fun Dialog.texts() = visibleTexts(window!!.decorView)
    private fun opened(a: Activity): Intent = shadowOf(a).nextStartedActivity
    /**
     * Prefers the text in the app's custom toast view and falls back to Robolectric's recorded
     * text for plain toasts; null when no toast was shown.
     */
    private fun toast(): String? = ShadowToast.getLatestToast()?.let { t ->
        t.view?.findViewById<TextView>(R.id.tv_toast)?.text?.toString() ?: ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun j25_profileShowsTheUserAndItsRowsOpenTheirScreens() {
        val phone = signIn()
        // Adds one vocabulary entry and creates a monthly order through the API before the tab
        // opens, so the count and the member-only rows reflect them.
        runBlocking {
            Net.api.addVocabulary(AddVocabularyEntry(1, 101, "", ""))
            Net.api.createOrder(CreateOrderRequest(1, "wechat"))
        }
        // Paying the order makes the user a member, which is what lets the orders and membership
        // rows show.
        server.markOrderPaid(server.lastOrderId(phone))
        val main = openProfile()
        // Both conditions are waited for together, since the count and the orders row may update
        // at different times.
        assertTrue(waitUntil {
            main.text(R.id.tv_vocabulary_count) == "1" && main.findViewById<View>(R.id.item_orders).visibility == View.VISIBLE
        })
        // With no nickname set, the name is a fixed prefix plus the phone's last four digits; for
        // example, a phone ending 5678 shows the prefix followed by 5678.
        assertEquals("用户" + phone.takeLast(4), main.text(R.id.tv_username))
        // Word, article and read counts all stay 0 because nothing has been read.
        assertEquals(listOf("0", "0", "0"), listOf(R.id.tv_word_count, R.id.tv_article_count, R.id.tv_read_times).map { main.text(it) })
        assertEquals(phone, DeviceIdentity.userInfo?.phone)
        assertTrue(server.requests("api/users/me").any { it.method == "GET" })
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.item_membership).visibility)
        mapOf(
            R.id.item_history to HistoryActivity::class.java, R.id.item_favorites to CollectionsActivity::class.java,
            R.id.item_vocabulary to VocabularyListActivity::class.java, R.id.item_word_quiz to WordQuizActivity::class.java,
            R.id.btn_edit_profile to EditProfileActivity::class.java, R.id.item_membership to MembershipDetailActivity::class.java,
            R.id.item_orders to OrderListActivity::class.java,
        ).forEach { (row, screen) ->
            main.click(row)
            // opened() takes each row's intent right after its click, so every row is checked
            // against its own intent.
            assertEquals(screen.name, opened(main).component?.className)
        }
    }

    @Test
    fun j26_editProfileSavesNicknameAndBioThenUploadsAnAvatar() {
        signIn()
        val main = openProfile()
        main.click(R.id.btn_edit_profile)
        val toEdit = opened(main)
        var edit = Robolectric.buildActivity(EditProfileActivity::class.java, toEdit).setup().get()
        // A single space is refused as a nickname with the toast text P, and nothing is saved.
        edit.findViewById<EditText>(R.id.J0).setText(" ")
        edit.click(R.id.U)
        assertEquals("P", toast())
        edit.findViewById<EditText>(R.id.J0).setText("小明")
        edit.findViewById<EditText>(R.id.E0).setText("爱读书")
        edit.click(R.id.U)
        // A valid save posts to api/users/me, finishes with RESULT_OK and stores the nickname in
        // the user_profile preferences.
        assertTrue(waitUntil { edit.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        val saved = server.requests("api/users/me").last { it.method == "POST" }.body
        assertTrue(saved, saved.contains("\"nickname\":\"小明\"") && saved.contains("\"bio\":\"爱读书\""))
        assertEquals("小明", edit.getSharedPreferences("user_profile", Context.MODE_PRIVATE).getString("username", null))
        // Returning the edit screen's result to main is what must make it show the new name.
        shadowOf(main).receiveResult(toEdit, Activity.RESULT_OK, shadowOf(edit).resultIntent)
        assertTrue(waitUntil { main.text(R.id.tv_username) == "小明" })

        // Avatar: the explanation, the system permission, the picked image, the multipart upload.
        val image = File(app.cacheDir, "picked.png").apply { writeBytes(byteArrayOf(-119, 80, 78, 71, 1, 2, 3)) }
        // Set before the provider answers, because its query returns this value as the image's
        // file path.
        PickedImages.path = image.path
        // Registers the provider under test.picked, the authority of the URIs handed back as pick
        // results below.
        Robolectric.setupContentProvider(PickedImages::class.java, "test.picked")
        edit = Robolectric.buildActivity(EditProfileActivity::class.java, toEdit).setup().get()
        edit.click(R.id.y1)
        // The avatar tap first shows an AlertDialog with the texts T and S; only its positive
        // button leads to the permission request.
        val ask = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(ask.texts().containsAll(listOf("T", "S")))
        ask.getButton(Dialog.BUTTON_POSITIVE).performClick()
        // idle() runs main-looper work posted by the dialog click, so the permission request gets
        // recorded.
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(edit).lastRequestedPermission
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, request.requestedPermissions.single())
        // Granting in the shadow and then calling onRequestPermissionsResult stands for the system
        // dialog; 0 is PERMISSION_GRANTED.
        shadowOf(edit.application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        @Suppress("DEPRECATION")
        edit.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0))
        val pick = shadowOf(edit).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT to "image/*", pick.action to pick.type)
        // Resolving this URI calls PickedImages.query, which answers with the file path set above.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse("content://test.picked/1")))
        edit.findViewById<EditText>(R.id.E0).setText("爱画画")
        server.clearRequests()
        // Clearing first lets the destructuring below take exactly this save's requests.
        edit.click(R.id.U)
        // the image goes up first; nickname and bio follow, then the screen closes
        assertTrue(waitUntil { edit.isFinishing })
        // The first two recorded api/users/me requests are the multipart avatar upload and then
        // the profile update, in that order.
        val (upload, profile) = server.requests("api/users/me")
        assertTrue(upload.header("Content-Type")!!.startsWith("multipart/form-data"))
        assertTrue(listOf("name=\"avatar\"", "name=\"nickname\"", "name=\"profile\"", "\u0089PNG\u0001\u0002\u0003").all { it in upload.body })
        // After the upload, the stored avatar is a URL under the server's avatars/ path.
        assertTrue(DeviceIdentity.userInfo!!.avatar!!.startsWith(server.baseUrl() + "avatars/"))
        assertTrue(profile.body, profile.body.contains("\"bio\":\"爱画画\""))
        assertEquals("爱画画", edit.getSharedPreferences("user_profile", Context.MODE_PRIVATE).getString("bio", null))

        // a document address has no file path: its content is read and uploaded
        edit = Robolectric.buildActivity(EditProfileActivity::class.java, toEdit).setup().get()
        edit.click(R.id.y1)
        val doc = Uri.parse("content://test.picked/doc/2")
        // Because PickedImages gives this URI only a display name, the bytes must come from this
        // registered stream; the last assertion finds them in the upload.
        shadowOf(edit.contentResolver).registerInputStreamSupplier(doc) { ByteArrayInputStream(byteArrayOf(-119, 80, 78, 71, 4, 5, 6)) }
        shadowOf(edit).receiveResult(shadowOf(edit).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(doc))
        server.clearRequests()
        edit.click(R.id.U)
        assertTrue(waitUntil { edit.isFinishing })
        assertTrue(server.requests("api/users/me").first().body.contains("\u0089PNG\u0004\u0005\u0006"))
    }

    /** Stands in for the gallery: the picked image's file path, as MediaStore reports it; under doc/ a document with a name only. */
    class PickedImages : ContentProvider() {
        override fun onCreate() = true
        /**
         * The first path segment decides the answer: doc gives a cursor holding only a display
         * name, and anything else gives a DATA column set to path. Projection, selection and sort
         * are ignored.
         */
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            if (uri.pathSegments[0] == "doc") MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf("picked.png")) }
            else MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(path)) }
        override fun getType(uri: Uri) = "image/png"
        /**
         * Writes are never applied; the avatar flow only queries and reads.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
        /**
         * A companion var shared by every instance, because Robolectric creates the provider
         * itself and the test cannot hand it a value.
         */
        companion object { var path = "" }
    }

    @Test
    fun j27_resetPasswordSendsTheCodeAndResets() {
        val phone = signIn()
        val main = openProfile()
        main.click(R.id.item_password)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.click(R.id.tv_send_code)
        // The sent code is read back from the server's records for this phone, and the request
        // body must carry code_type 1.
        assertTrue(waitUntil { server.lastSmsCode(phone) != null })
        assertTrue(server.requests("api/auth/send_sms_verify_code").single().body.contains("\"code_type\":1"))
        val send = dialog.findViewById<TextView>(R.id.tv_send_code)
        // After sending, the button shows a seconds countdown such as 60s and stays disabled.
        assertTrue(send.text.matches(Regex("\\d+s")) && !send.isEnabled)
        assertEquals(app.getString(R.string.code_sent), toast())
        dialog.findViewById<EditText>(R.id.et_verify_code).setText(server.lastSmsCode(phone))
        dialog.findViewById<EditText>(R.id.et_new_password).setText("newpass123")
        dialog.findViewById<EditText>(R.id.et_confirm_password).setText("newpass123")
        dialog.click(R.id.tv_submit)
        // The dialog closes as soon as the form is submitted; the success toast and the request
        // are waited for or checked after that.
        assertFalse(dialog.isShowing)
        assertTrue(waitUntil { toast() == app.getString(R.string.password_reset_success) })
        assertTrue(server.requests("api/auth/reset_password").single().body.contains("\"password\":\"newpass123\""))
    }

    @Test
    fun j27_resetDialogChecksItsFieldsFirst() {
        val phone = signIn()
        val main = openProfile()
        main.click(R.id.item_password)
        val dialog = ShadowDialog.getLatestDialog()
        fun submit(code: String, password: String, again: String): String? {
            dialog.findViewById<EditText>(R.id.et_verify_code).setText(code)
            dialog.findViewById<EditText>(R.id.et_new_password).setText(password)
            dialog.findViewById<EditText>(R.id.et_confirm_password).setText(again)
            dialog.click(R.id.tv_submit)
            return toast()
        }
        // The first failing check shows its toast, in order: an empty code; a five-digit code,
        // refused where 123456 passes; the password abc123, refused where abc12345 passes; then a
        // confirmation that differs.
        assertEquals(app.getString(R.string.verify_code_empty), submit("", "", ""))
        assertEquals(app.getString(R.string.verify_code_invalid), submit("12345", "", ""))
        assertEquals(app.getString(R.string.password_invalid), submit("123456", "abc123", "abc123"))
        assertEquals(app.getString(R.string.password_mismatch), submit("123456", "abc12345", "abc12346"))
        assertTrue(dialog.isShowing)
        // None of the four tries sent a reset request for this phone, and the dialog stays open.
        assertTrue(server.requests("api/auth/reset_password").none { phone in it.body })
    }

    private fun assertBackToLogin(main: MainActivity) {
        // peek waits without taking the intent, so opened() can still read it.
        assertTrue(waitUntil { shadowOf(main).peekNextStartedActivity() != null })
        val login = opened(main)
        assertEquals(LoginActivity::class.java.name, login.component?.className)
        val flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // NEW_TASK and CLEAR_TASK together must be set, so login replaces the whole back stack;
        // the session and the stored user token are cleared too.
        assertEquals(flags, login.flags and flags)
        assertFalse(DeviceIdentity.hasSession())
        assertEquals("", AppPrefs.getUserToken())
    }

    @Test
    fun j28_logOutEndsTheSessionAndOpensLogin() {
        signIn()
        val main = openProfile()
        main.click(R.id.btn_logout)
        val confirm = ShadowDialog.getLatestDialog()
        assertTrue(confirm.texts().contains(app.getString(R.string.logout_message)))
        confirm.click(R.id.tv_confirm)
        assertBackToLogin(main)
        // The logout request may arrive after login has opened, hence its own wait.
        assertTrue(waitUntil { server.requests("api/auth/logout").isNotEmpty() })
    }

    @Test
    fun j29_deleteAccountRemovesTheUserAndOpensLogin() {
        val phone = signIn()
        val main = openProfile()
        main.click(R.id.btn_destroy)
        val confirm = ShadowDialog.getLatestDialog()
        assertTrue(confirm.texts().contains(app.getString(R.string.destroy_account_message)))
        confirm.click(R.id.tv_confirm)
        assertBackToLogin(main)
        // userId gives -1 here for a phone whose account is gone.
        assertEquals(-1L, server.userId(phone))
    }

    @Test
    fun j30_newerVersionShowsTheDotTheDialogAndDownloads() {
        signIn()
        // Latest 9.0.0 with a minimum of 1.0.0 leaves the app out of date but allowed, so the dot
        // and an optional dialog appear; finally resets both so later tests see no update.
        server.setVersionInfo("9.0.0", "1.0.0", null)
        try {
            var main = openProfile()
            assertTrue(waitUntil { main.findViewById<View>(R.id.iv_version_dot).visibility == View.VISIBLE })
            assertEquals(app.getString(R.string.version_new_available), main.text(R.id.tv_version_status))
            main.click(R.id.item_version_check)
            assertTrue(waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.texts().containsAll(listOf(app.getString(R.string.new_version_title), "发现新版本 9.0.0\n\n1. 优化阅读体验\n2. 修复已知问题")))
            dialog.click(R.id.tv_confirm)
            assertEquals(app.getString(R.string.update_download_started), toast())
            val downloads = app.getSystemService(DownloadManager::class.java)
            // The enqueued request lives in the shadow DownloadManager, and the first row's id is
            // used to fetch it.
            val id = downloads.query(DownloadManager.Query()).run { moveToFirst(); getLong(getColumnIndex(DownloadManager.COLUMN_ID)) }
            val request = shadowOf(downloads).getRequest(id)
            assertEquals(server.baseUrl() + "download/app-release.apk", shadowOf(request).uri.toString())
            // Marking the download successful and broadcasting DOWNLOAD_COMPLETE with its id must
            // make the app open the file with the APK MIME type.
            shadowOf(request).status = DownloadManager.STATUS_SUCCESSFUL
            main.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
            waitUntil(500) { false }
            assertEquals("application/vnd.android.package-archive", opened(main).type)

            // Below minVersion the update is required as soon as the profile opens.
            server.setVersionInfo("9.0.0", "9.0.0", null)
            main = openProfile()
            assertTrue(waitUntil { ShadowDialog.getLatestDialog()?.texts()?.contains(app.getString(R.string.force_update_title)) == true })
        } finally {
            server.setVersionInfo("1.0.0", "1.0.0", null)
        }
    }

    @Test
    fun j31_languagePickIsStoredAndRestartsTheApp() {
        signIn()
        // Starts from zh/CN so the profile text and the sheet's selected mark both begin on that
        // entry.
        DeviceIdentity.updateLocaleInfo(LocaleInfo("zh", "CN"))
        val main = openProfile()
        assertEquals("中文", main.text(R.id.tv_current_country))
        main.click(R.id.item_country_selection)
        // A fixed pause so the sheet fragment is added and has a view before it is looked up.
        waitUntil(300) { false }
        val profile = main.supportFragmentManager.fragments.single { it is ProfileFragment }
        val sheet = profile.childFragmentManager.findFragmentByTag("country_selection") as CountrySelectionSheet
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // Exact 1080x4000 measure specs make the list lay out and bind its rows so they can be
        // matched by name.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
            .associateBy { it.findViewById<TextView>(R.id.tv_country_name).text.toString() }
        assertEquals(listOf("中文"), rows.filterValues { it.findViewById<View>(R.id.iv_selected).visibility == View.VISIBLE }.keys.toList())
        // The pick stores the locale in both DeviceIdentity and AppPrefs, updates the profile
        // text, opens SplashActivity and kills the process.
        rows.getValue("English (UK)").performClick()
        assertEquals(LocaleInfo("en", "GB"), DeviceIdentity.localeInfo)
        assertEquals(LocaleInfo("en", "GB"), AppPrefs.getLocalConfig())
        assertEquals("English (UK)", main.text(R.id.tv_current_country))
        assertEquals(SplashActivity::class.java.name, opened(main).component?.className)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun j32_webPageRowsOpenTheirPages() {
        signIn()
        val main = openProfile()
        // Several rows share the about page; each click must open WebViewActivity with
        // Net.buildWwwUrl of its page name.
        mapOf(
            R.id.item_about to "about", R.id.item_help to "feedback", R.id.item_user_agreement to "terms",
            R.id.item_privacy_policy to "privacy", R.id.item_info_collection to "data-collection",
            R.id.item_third_party_info to "third-party", R.id.item_notes to "about", R.id.item_subscriptions to "about",
            R.id.item_reading_settings to "about", R.id.item_notifications to "about",
        ).forEach { (row, page) ->
            main.click(row)
            val page1 = opened(main)
            assertEquals(WebViewActivity::class.java.name, page1.component?.className)
            assertEquals(Net.buildWwwUrl(page), page1.getStringExtra(WebViewActivity.EXTRA_URL))
        }
        // Building the web screen from the privacy policy intent also checks the title it shows.
        main.click(R.id.item_privacy_policy)
        val web = Robolectric.buildActivity(WebViewActivity::class.java, opened(main)).setup().get()
        assertEquals(app.getString(R.string.privacy_policy_title), web.text(R.id.web_title))
    }
}
