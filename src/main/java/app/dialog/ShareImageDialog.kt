/*
 * Builds the share card in code rather than from a layout: a vertical LinearLayout with the logo
 * on top and one text row each for id, pwd and url. The dialog theme comes from the constructor.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.text.dpToPx
import com.belrorix.android.R

/**
 * Shows the picture to share for an article: its logo, the article id, the code and the link.
 */
class ShareImageDialog(context: Context) : Dialog(context, R.style.DialogTheme) {

    /**
     * Each call builds a new view tree and replaces the previous content, so calling it twice
     * shows only the second set of values.
     */
    fun setContent(id: String, pwd: String, url: String, logoBitmap: Bitmap) {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // The same padding goes on all four sides; at density 2.5, 16 dp is 40.5 before
            // rounding down to 40 px.
            val padding = 16.dpToPx()
            setPadding(padding, padding, padding, padding)
        }
        root.addView(ImageView(context).apply { setImageBitmap(logoBitmap) })
        // Rows follow argument order, id then pwd then url; an empty string still adds an empty
        // row.
        listOf(id, pwd, url).forEach { line -> root.addView(TextView(context).apply { text = line }) }
        setContentView(root)
    }
}
