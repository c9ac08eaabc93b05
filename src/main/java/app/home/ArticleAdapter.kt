/*
 * Backs a RecyclerView of article cards from a private mutable list. replaceItems resets the list
 * with a full refresh, while appendItems adds to the end and notifies only the new range, which
 * suits paging. Binding fills the title, a joined tag line and a Glide-loaded cover. It also sets
 * a click that hands the bound article to the callback given at construction.
 */
package app.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.ArticleModel
import com.belrorix.android.R
import com.bumptech.glide.Glide

/** The home feed's grid of article cards (cover, title, tags); a tap hands the article to onItemClick. */
class ArticleAdapter(private val onItemClick: (ArticleModel) -> Unit) : RecyclerView.Adapter<ArticleAdapter.ViewHolder>() {

    private val items = mutableListOf<ArticleModel>()

    /**
     * Returns the live backing list under a read-only type, so it reflects every later replace or
     * append.
     */
    fun getItems(): List<ArticleModel> = items

    fun replaceItems(list: List<ArticleModel>) {
        items.clear()
        items.addAll(list)
        // A full refresh, because the old and new lists are not compared item by item.
        notifyDataSetChanged()
    }

    fun appendItems(list: List<ArticleModel>) {
        // start is the old size, so appending 5 items to 10 notifies positions 10 to 14.
        val start = items.size
        items.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_article, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val article = items[position]
        holder.title.text = article.title
        // Null tags give an empty line; tags ["a", "b"] show as "a · b".
        holder.tags.text = article.tags.orEmpty().joinToString(" · ")
        // into() on the holder's view replaces any load still pending from a recycled row, and the
        // placeholder shows until this cover arrives.
        Glide.with(holder.cover).load(article.coverImage).placeholder(R.drawable.cover_placeholder).centerCrop().into(holder.cover)
        // The lambda captures the article itself, not the position, so the click reports the item
        // that was bound.
        holder.itemView.setOnClickListener { onItemClick(article) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cover: ImageView = view.findViewById(R.id.iv_article_cover)
        val title: TextView = view.findViewById(R.id.tv_article_title)
        val tags: TextView = view.findViewById(R.id.tv_article_tags)
    }
}
