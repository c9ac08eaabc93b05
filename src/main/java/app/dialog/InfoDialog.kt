/*
 * A configurable information dialog. Chained setters store the title, version, message, confirm
 * label and close-button flag. onCreate inflates dialog_info, widens the window and calls
 * bindViews, which copies non-empty stored values into the views and wires both clicks to the
 * inherited listener. The setters must run before the dialog is created, because the stored values
 * are read only once, in bindViews.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.belrorix.android.R

class InfoDialog(val dialogContext: Context) : BaseDialog(dialogContext) {
    /**
     * Only an exact true hides the close image, so passing null to setHideClose shows it just as
     * false does.
     */
    private var hideClose: Boolean? = true
    private var title: String? = null
    private var version: String? = null
    private var message: String? = null
    private var confirmText: String? = null

    lateinit var extraView: TextView
    lateinit var tvTitle: TextView
    lateinit var tvVersion: TextView
    lateinit var tvMessage: TextView
    lateinit var tvConfirm: TextView
    lateinit var imgCloseV2: ImageView

    /**
     * A null or empty field leaves the text that the layout already holds. Views must exist, so
     * this runs after setContentView in onCreate.
     */
    fun bindViews() {
        imgCloseV2 = findViewById(R.id.img_close_v2)
        this.tvTitle = findViewById(R.id.tv_title)
        this.tvVersion = findViewById(R.id.tv_version)
        if (!TextUtils.isEmpty(title)) {
            tvTitle.text = title
        }
        if (!TextUtils.isEmpty(version)) {
            tvVersion.text = version
        }

        this.tvMessage = findViewById(R.id.tv_message)
        if (!TextUtils.isEmpty(message)) {
            tvMessage.setText(message)
        }

        this.tvConfirm = findViewById(R.id.tv_confirm)
        if (!TextUtils.isEmpty(confirmText)) {
            tvConfirm.text = confirmText
        }
        imgCloseV2.setVisibility(if (hideClose == true) View.GONE else View.VISIBLE)

        // Confirm only notifies the listener and does not dismiss the dialog itself.
        tvConfirm.setOnClickListener(View.OnClickListener { view: View? ->
            if (listener != null)
                listener!!.onConfirm()
        })

        // Close reports onCancel first and then always dismisses, even when no listener is set.
        imgCloseV2.setOnClickListener(View.OnClickListener { view: View? ->
            if (listener != null)
                listener!!.onCancel()
            this@InfoDialog.dismiss()
        })
    }

    fun setConfirmText(text: String?): InfoDialog {
        this.confirmText = text
        return this
    }

    fun setListener(listener: BaseDialog.Listener?): InfoDialog {
        this.listener = listener
        return this
    }

    fun setMessage(message: String?): InfoDialog {
        this.message = message
        return this
    }

    fun setHideClose(hideClose: Boolean?): InfoDialog {
        this.hideClose = hideClose
        return this
    }

    fun setTitle(title: String?): InfoDialog {
        this.title = title
        return this
    }

    fun setVersion(version: String?): InfoDialog {
        this.version = version
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = getLayoutInflater().inflate(R.layout.dialog_info, null)
        setContentView(view)
        // The window takes the screen width, as ConfirmDialog's does, so the content is not squeezed.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        bindViews()
    }
}
