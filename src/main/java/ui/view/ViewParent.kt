package ui.view

import android.view.View
import android.view.ViewParent
import com.belrorix.android.R

/**
 * Returns the view's parent. If getParent() returns null,
 * returns the ViewParent stored in the view's tag, or null.
 */
val View.viewParent: ViewParent?
    get() {
        // An attached parent always wins. The tag is read only while getParent() is null.
        return this.parent ?: getTag(R.id.view_parent_tag) as? ViewParent
    }

/**
 * Stores the given parent in the view's tag.
 */
fun View.setViewParent(parent: ViewParent?) {
    // Passing null clears the stored parent.
    setTag(R.id.view_parent_tag, parent)
}
