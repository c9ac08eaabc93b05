/*
 * Styles clickable text. Subclasses supply onSpanClick besides ClickableSpan's onClick, and
 * updateDrawState resets the paint each time the span's text is drawn.
 */
package app.util

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * A span that LongClickMovementMethod drives: a tap calls onClick, holding it calls onSpanClick.
 * The text keeps its own colour when color is 0 and is never underlined, as plain reading text.
 */
abstract class BaseClickableSpan(private val color: Int) : ClickableSpan() {

    abstract fun onSpanClick(widget: View)

    override fun updateDrawState(ds: TextPaint) {
        if (color != 0) ds.color = color
        ds.isUnderlineText = false
    }
}
