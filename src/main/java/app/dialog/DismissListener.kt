/*
 * Three separate no-argument callbacks; an implementer must keep any context it needs itself.
 */
package app.dialog

/**
 * Told when a dialog closes, is cancelled or confirmed.
 */
interface DismissListener {
    fun onDismiss()

    fun onCancel()

    fun onConfirm()
}
