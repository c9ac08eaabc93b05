/*
 * Adds a fixed gap below every row of the RecyclerView, the last row included. The pixel size is
 * worked out once, from the density of the context given at construction.
 */
package app.home

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Spaces the leaderboard rows 8 dp apart. */
class RankItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    /**
     * toInt truncates rather than rounds, so at density 1.33 the 10.64 px becomes 10 px.
     */
    private val space = (8 * context.resources.displayMetrics.density).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Only the bottom offset is set, so the rows touch the list's top edge and the last row
        // still gets the gap.
        outRect.bottom = space
    }
}
