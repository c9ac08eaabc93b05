/*
 * Shows a modal confirm dialog whose texts, cancel-button visibility, message gravity, dim amount
 * and listener are stored by chained setters. onCreate sizes the window, sets the content view and
 * then calls bindViews, which copies the stored values into the views and wires the clicks, so
 * setters called after the first show do not change what is displayed. Confirm and cancel notify
 * the listener before dismissing; the close icon only dismisses.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.text.dpToPx
import com.belrorix.android.R

class ConfirmDialog(private val context: Context) : Dialog(context, R.style.DialogTheme) {

    private lateinit var tvTitle: TextView
    private lateinit var tvMessage: TextView
    private lateinit var tvConfirm: TextView
    private lateinit var tvCancel: TextView
    private lateinit var imageClose: ImageView

    private var titleText: String? = null
    private var messageText: String? = null
    private var confirmText: String? = null
    private var cancelText: String? = null
    private var buttonVisibility: Int = View.VISIBLE // 统一控制按钮显示
    private var gravity: Int = Gravity.CENTER
    private var listener: Listener? = null
    /**
     * Read only by applyWindowLayout during onCreate, so it must be set before the dialog is first
     * shown; 0 means no dimming behind the window.
     */
    var dimAmount: Float = 0f

    interface Listener {
        fun onConfirm()
        fun onCancel()
    }

    /**
     * Compares by reference, so a different Context object returns false, and null always returns
     * false.
     */
    fun isSameContext(context: Context?): Boolean = context != null && this.context === context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view = layoutInflater.inflate(R.layout.dialog_confirm, null)
        applyWindowLayout()
        setContentView(view)
        bindViews()
    }

    private fun applyWindowLayout() {
        window?.apply {
            attributes = attributes.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
                alpha = 1.0f  // 完全不透明
                dimAmount = this@ConfirmDialog.dimAmount
            }
            setGravity(Gravity.CENTER)
        }
        // With both flags off, back presses and touches outside do not close the dialog; only the
        // confirm, cancel and close controls do.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    fun bindViews() {
        val dialog = findViewById<LinearLayout>(R.id.layout_dialog)
        imageClose = findViewById(R.id.image_close)
        tvTitle = findViewById(R.id.tv_title)
        // Null or empty stored text leaves the layout's own text in place; the same rule applies
        // to the other three labels below.
        if (!TextUtils.isEmpty(titleText)) tvTitle.text = titleText
        tvMessage = findViewById(R.id.tv_message)
        if (!TextUtils.isEmpty(messageText)) tvMessage.text = messageText
        tvMessage.gravity = gravity
        tvConfirm = findViewById(R.id.tv_confirm)
        if (!TextUtils.isEmpty(confirmText)) tvConfirm.text = confirmText
        tvCancel = findViewById(R.id.tv_cancel)
        if (!TextUtils.isEmpty(cancelText)) tvCancel.text = cancelText

        // ✅ 根据 buttonVisibility 控制按钮显示
        tvCancel.visibility = buttonVisibility

        tvConfirm.setOnClickListener { onConfirmClick(this, it) }
        tvCancel.setOnClickListener { onCancelClick(this, it) }
        imageClose.setOnClickListener { onDismissClick(this, it) }

        dialog.post {
            applyFullWidth(dialog, this)
        }
    }

    private fun applyFullWidth(dialog: View, confirmDialog: ConfirmDialog) {
        // Width is the screen width minus 60.dpToPx(); for example, a 1080 px wide screen where
        // that call returns 180 gives 900 px.
        dialog.layoutParams.width = confirmDialog.context.resources.displayMetrics.widthPixels - 60.dpToPx()
        dialog.requestLayout()
    }

    // === 链式设置方法 ===
    fun setTitleText(text: String?) = apply { titleText = text }
    fun setMessageText(text: String?) = apply { messageText = text }
    fun setConfirmText(text: String?) = apply { confirmText = text }
    fun setCancelText(text: String?) = apply { cancelText = text }

    // ✅ 统一控制cancel按钮显示
    fun setButtonVisibility(visibility: Int) = apply { buttonVisibility = visibility }

    fun setContentGravity(gravity: Int) = apply { this.gravity = gravity }

    fun setListener(listener: Listener?) = apply { this.listener = listener }

    private fun onDismissClick(dialog: ConfirmDialog, view: View) {
        dialog.dismiss()
    }

    private fun onCancelClick(dialog: ConfirmDialog, view: View) {
        // A null listener still lets the dialog close.
        dialog.listener?.onCancel()
        dialog.dismiss()
    }

    private fun onConfirmClick(dialog: ConfirmDialog, view: View) {
        dialog.listener?.onConfirm()
        dialog.dismiss()
    }
}
