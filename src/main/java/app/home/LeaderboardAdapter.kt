/*
 * Shows leaderboard rows through a ListAdapter, which diffs each submitted list against the
 * previous one off the main thread and updates only the rows that changed. Rows are matched by
 * user id and redrawn when any field of the LeaderboardItem differs. Binding gives the viewer's
 * own row a distinct background and falls back to a bundled avatar when the user has none.
 */
package app.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.belrorix.android.R
import com.bumptech.glide.Glide

/** The rows of a leaderboard; currentSortState is the tab (0 time, 1 articles, 2 accuracy) the rows belong to. */
class LeaderboardAdapter(tabIndex: Int) : ListAdapter<LeaderboardItem, LeaderboardAdapter.ViewHolder>(Diff) {

    /**
     * Only stored here, since binding never reads it; it is mutable, so a caller can re-tag the
     * adapter without rebuilding it.
     */
    var currentSortState: Int = tabIndex

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_leaderboard, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.rank.text = item.rank.toString()
        // An empty nickname falls back to the username; a nickname made only of spaces is not
        // empty and is shown as is.
        holder.name.text = item.user.nickname.ifEmpty { item.user.username }
        holder.value.text = item.value
        holder.itemView.setBackgroundResource(if (item.isSelf) R.drawable.home_rank_self else R.drawable.home_rank_normal)
        // An empty avatar string skips the network load and uses the bundled image instead.
        if (item.user.avatar.isNotEmpty()) {
            Glide.with(holder.avatar).load(item.user.avatar).into(holder.avatar)
        } else {
            holder.avatar.setImageResource(R.drawable.E3)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rank: TextView = view.findViewById(R.id.tv_rank_position)
        val avatar: ImageView = view.findViewById(R.id.iv_rank_avatar)
        val name: TextView = view.findViewById(R.id.tv_rank_name)
        val value: TextView = view.findViewById(R.id.tv_rank_value)
    }

    private object Diff : DiffUtil.ItemCallback<LeaderboardItem>() {
        /**
         * The same user id means the same row even when rank or value changed, so a rank change
         * moves or updates that row rather than removing and re-adding it.
         */
        override fun areItemsTheSame(oldItem: LeaderboardItem, newItem: LeaderboardItem) = oldItem.user.id == newItem.user.id
        /**
         * Data-class equality compares rank, user, value and isSelf; RankUser's own equals decides
         * the user part.
         */
        override fun areContentsTheSame(oldItem: LeaderboardItem, newItem: LeaderboardItem) = oldItem == newItem
    }
}
