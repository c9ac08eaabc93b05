/*
 * An Android Dialog base that carries a nullable Listener for confirm and cancel, null until a
 * caller sets it.
 */
package app.dialog

import android.app.Dialog
import android.content.Context

/** A Dialog that reports its confirm and cancel actions to a listener. */
open class BaseDialog(context: Context) : Dialog(context) {
    /**
     * JvmField makes this a bare public field for Java callers, with no getter or setter.
     */
    @JvmField
    var listener: Listener? = null

    interface Listener {
        fun onConfirm()
        fun onCancel()
    }
}
