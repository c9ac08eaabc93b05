/*
 * Shows a centered toast with a short or given duration, resolving string resources first and
 * doing nothing when the context is null.
 */
package app.dialog

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.belrorix.android.R

object ToastHelper {

    val useCustomLayout = true

    /**
     * A null context yields an empty message, but showToastInternal then returns before any toast
     * is built.
     */
    fun showToastRes(context: Context?, resId: Int) {
        val message = context?.getString(resId) ?: ""
        showToastInternal(context, message, Toast.LENGTH_SHORT)
    }

    fun showToastResDuration(context: Context?, resId: Int, duration: Int) {
        val message = context?.getString(resId) ?: ""
        showToastInternal(context, message, duration)
    }

    fun showToast(context: Context?, message: String) {
        showToastInternal(context, message, Toast.LENGTH_SHORT)
    }

    fun showToastInternal(context: Context?, message: String, duration: Int) {
        if (context == null) return
        // The custom branch inflates toast_custom, puts the message in tv_toast and sets gravity
        // and duration on a blank Toast; the other branch uses the platform's default toast view.
        val toast = if (useCustomLayout) {
            Toast(context).apply {
                val inflater = LayoutInflater.from(context)
                val view = inflater.inflate(R.layout.toast_custom, null)
                view.findViewById<TextView>(R.id.tv_toast).text = message
                setGravity(Gravity.CENTER, 0, 0)
                setView(view)
                setDuration(duration)
            }
        } else {
            Toast.makeText(context, message, duration).apply {
                setGravity(Gravity.CENTER, 0, 0)
            }
        }

        toast.show()
    }
}
