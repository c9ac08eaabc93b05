/*
 * Launches the app from the manifest's launcher activity and follows the chain of screens it
 * opens. For each screen it prints the visible texts and saves a PNG, plus one of any newly shown
 * dialog, under target/start. start builds each activity fully, lets the main looper run for a
 * while and records the screen, then waits for the next started intent. The loop ends when no
 * intent comes or after ten screens. draw lays out a view that has no size yet before painting it.
 */
package com.belrorix.android

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Starts the app the way Android would (README: `mvn -B test -Dtest=StartApp`): the stand-in
 * server is started, the launcher activity that the manifest names (MAIN/LAUNCHER, resolved by the
 * package manager) is launched, and each screen it opens in turn is followed. For every screen the
 * activity name and its visible texts are printed, and it is drawn to target/start/NN-Name.png
 * (a dialog it shows, too). Not named *Test, so the normal test run skips it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    /**
     * mkdirs leaves an existing directory as it is.
     */
    private val out = File("target/start").apply { mkdirs() }

    @Test
    fun start() {
        // reset starts the test server and clears prefs and the stored session, so the chain
        // begins with no user.
        TestSupport.reset()
        println("Stand-in server: ${TestSupport.server.baseUrl()}")
        val app = RuntimeEnvironment.getApplication()
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single fails unless exactly one activity answers MAIN/LAUNCHER for this package.
        val launcher = app.packageManager.queryIntentActivities(main, 0).single().activityInfo
        var intent: Intent? = main.setClassName(launcher.packageName, launcher.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        var n = 0
        // getLatestDialog keeps returning the last dialog across screens, so a dialog is drawn
        // only the first time it is seen.
        val shownDialogs = mutableSetOf<android.app.Dialog>()
        while (intent != null && n < 10) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<out Activity>
            val activity = Robolectric.buildActivity(cls, intent).setup().get()
            // A condition that never holds turns waitUntil into a 1.5 s pause that keeps running
            // the main looper, so the screen's delayed work runs before it is drawn.
            TestSupport.waitUntil(1500) { false }
            n++
            val name = "%02d-%s".format(n, cls.simpleName)
            println("== Screen $n: ${cls.name}")
            println("   texts: ${TestSupport.visibleTexts(activity)}")
            println("   drawn: ${draw(activity.window.decorView, name)}")
            val dialog = ShadowDialog.getLatestDialog()
            if (dialog != null && dialog.isShowing && shownDialogs.add(dialog)) {
                println("   dialog texts: ${TestSupport.visibleTexts(dialog.window!!.decorView)}")
                println("   dialog drawn: ${draw(dialog.window!!.decorView, "$name-dialog")}")
            }
            // The screen it opens next (the splash opens login after 1 s), if any within 3 s.
            intent = if (TestSupport.waitUntil(3000) { shadowOf(activity).peekNextStartedActivity() != null })
                shadowOf(activity).nextStartedActivity else null
        }
    }

    private fun draw(root: View, name: String): String {
        // A view not yet laid out is measured 1080 px wide and as tall as its content wants, then
        // laid out at that size.
        if (root.width == 0 || root.height == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            root.layout(0, 0, root.measuredWidth, root.measuredHeight)
        }
        // Bitmap.createBitmap rejects a zero width or height, hence the floor of 1.
        val bmp = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        // White first, so transparent parts of the window show as white in the PNG.
        bmp.eraseColor(Color.WHITE)
        root.draw(Canvas(bmp))
        val f = File(out, "$name.png")
        f.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return "${f.path} (${root.width}x${root.height})"
    }
}
