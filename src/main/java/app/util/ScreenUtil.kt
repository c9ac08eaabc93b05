/*
 * Reads the screen size and the status-bar and navigation-bar heights in pixels, and applies the
 * status-bar height as top padding on a view. On API 30 and above the inset readers use the live
 * window insets. They fall back to the system dimension resources when insets are unavailable or
 * on older releases. Those resource lookups yield 0 when the platform defines no such dimension.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager

object  ScreenUtil {

    /**
     * 获得屏幕宽度
     */
    fun getScreenWidth(context: Context): Int {
        val wm = context
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(outMetrics)
        return outMetrics.widthPixels
    }


    fun getScreenHeight(context: Context): Int {
        val wm = context
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(outMetrics)
        return outMetrics.heightPixels
    }

    fun getStatusBarHeight(context: Context): Int {
        // getIdentifier returns 0 for an unknown name, and the > 0 check turns that into a height
        // of 0.
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            context.resources.getDimensionPixelSize(resourceId)
        } else 0
    }

    fun getNavigationBarHeight(context: Context): Int {
        val resourceId = context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            context.resources.getDimensionPixelSize(resourceId)
        } else 0
    }

     fun getNavigationBarInset(activity: Activity): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // rootWindowInsets is null until the decor view is attached, for example early in
            // onCreate, so the elvis falls back to the resource dimension.
            activity.window.decorView.rootWindowInsets?.getInsets(WindowInsets.Type.navigationBars())?.bottom
                ?: getNavigationBarHeight(activity)
        } else {
            getNavigationBarHeight(activity)
        }
    }

     fun getStatusBarInset(activity: Activity): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.window.decorView.rootWindowInsets?.getInsets(WindowInsets.Type.statusBars())?.top
                ?: getStatusBarHeight(activity)
        } else {
            getStatusBarHeight(activity)
        }
    }

    private fun getViewBottomOnScreen(view: View): Int {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        // Gives the screen Y of the view's bottom edge: a top at 200 px with a height of 80 gives
        // 280.
        return location[1] + view.height
    }

    /** Pads the top of a header by the status-bar height, so its content starts below the bar. */
    fun setStatusBarTopPadding(activity: Activity, view: View) {
        // Replaces the top padding instead of adding to it, so repeated calls leave the same
        // value; the left, right and bottom padding are kept.
        view.setPadding(view.paddingLeft, getStatusBarInset(activity), view.paddingRight, view.paddingBottom)
    }

    fun appendStatusBarHeight(activity: Activity): Int = getStatusBarInset(activity)
}
