/*
 * Sets a view's four paddings from dp values, converting each with dpToPx because View.setPadding
 * takes pixels.
 */
package app.text

import android.view.View

object ViewPaddingHelper {
    /**
     * Sets the padding of view, each side given in dp.
     */
    fun setPadding(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        view.setPadding(left.dpToPx(), top.dpToPx(), right.dpToPx(), bottom.dpToPx())
    }
}
