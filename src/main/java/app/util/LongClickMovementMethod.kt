/*
 * Lets links in a TextView tell a short tap from a long press. Both are detected on
 * BaseClickableSpan spans. ACTION_DOWN on a span schedules a runnable that calls onSpanClick after
 * 500 ms. An ACTION_UP before that cancels the runnable and calls onClick instead. Moving more
 * than 10 px, or a cancel, drops the pending press. The state carries over between events of one
 * gesture, and obtain() hands out one shared instance.
 */
package app.util

import android.text.Layout
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.widget.TextView
import kotlin.jvm.JvmStatic
import kotlin.math.abs

class LongClickMovementMethod : LinkMovementMethod() {
    private var pendingLongPress: Runnable? = null
    /**
     * Set by the delayed runnable so that the following ACTION_UP does not also fire onClick.
     */
    private var longPressTriggered = false

    companion object {
        private const val longClickDelayMs = 500L
        private var instance: LongClickMovementMethod? = null
        /**
         * Kept in the companion, so every instance shares the last down position.
         */
        var downX = 0f
        var downY = 0f

        @JvmStatic
        fun obtain(): LongClickMovementMethod =
            instance ?: LongClickMovementMethod().also { instance = it }
    }

    override fun onTouchEvent(
        widget: TextView,
        text: Spannable,
        event: MotionEvent
    ): Boolean {
        val action = event.action

        // Map the touch point to a character offset in the text layout
        var x = event.x.toInt()
        var y = event.y.toInt()
        // Converts view coordinates to layout coordinates: a touch at x=50 with left padding 16
        // and no scroll maps to x=34.
        x -= widget.totalPaddingLeft
        y -= widget.totalPaddingTop
        x += widget.scrollX
        y += widget.scrollY
        val layout: Layout = widget.layout
        val line = layout.getLineForVertical(y)
        val offset = layout.getOffsetForHorizontal(line, x.toFloat())

        // Only spans covering the touched character count, and when several overlap, only the
        // first is used.
        val links = text.getSpans(offset, offset, BaseClickableSpan::class.java)

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                longPressTriggered = false

                if (links.isNotEmpty()) {
                    val span = links[0]
                    val r = Runnable {
                        longPressTriggered = true
                        span.onSpanClick(widget)
                    }
                    pendingLongPress = r
                    widget.postDelayed(r, longClickDelayMs)
                    // Consuming the down keeps the later UP and MOVE events of the gesture coming
                    // to this method.
                    return true
                }
            }

            MotionEvent.ACTION_UP -> {
                pendingLongPress?.let { widget.removeCallbacks(it) }
                pendingLongPress = null

                if (links.isNotEmpty() && !longPressTriggered) {
                    links[0].onClick(widget)
                }
                longPressTriggered = false
                if (links.isNotEmpty()) return true
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = abs(event.x - downX)
                val dy = abs(event.y - downY)
                // The threshold is in raw pixels: a 12 px horizontal drift cancels the long press,
                // and 8 px does not.
                if (dx > 10 || dy > 10) {
                    pendingLongPress?.let { widget.removeCallbacks(it) }
                    pendingLongPress = null
                }
            }

            MotionEvent.ACTION_CANCEL -> {
                pendingLongPress?.let { widget.removeCallbacks(it) }
                pendingLongPress = null
                longPressTriggered = false
            }
        }
        // If no span is under the finger, the event goes to the standard LinkMovementMethod
        // handling.
        return links.isNotEmpty() || super.onTouchEvent(widget, text, event)
    }

}
