/*
 * Holds one DialogFragment strongly and calls dismiss on it for every click, so a single instance
 * can serve several buttons.
 */
package app.dialog

import android.view.View
import androidx.fragment.app.DialogFragment

/**
 * Dismisses the given dialog fragment, whichever view was clicked.
 */
class CancelClickListener(private val fragment: DialogFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.dismiss()
    }
}
