/*
 * Feeds a ViewPager2 banner. Each page is a full-size ImageView made in code, filled with the
 * article cover by Glide, and given a click that reports that article. replaceItems swaps the
 * whole list and redraws every page.
 */
package app.home

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.model.ArticleModel
import com.bumptech.glide.Glide

/** The pages of the home banner (ViewPager2): one cover per article; a tap hands the article to onClick. */
class BannerAdapter(private val onClick: (ArticleModel) -> Unit) : RecyclerView.Adapter<BannerAdapter.ViewHolder>() {

    private val items = mutableListOf<ArticleModel>()

    override fun getItemCount(): Int = items.size

    fun replaceItems(newItems: List<ArticleModel>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ImageView(parent.context).apply {
            // ViewPager2 requires its pages to match the parent in both directions, and it throws
            // otherwise.
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            scaleType = ImageView.ScaleType.CENTER_CROP
        })

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val article = items[position]
        // No placeholder is set, so the page stays blank until the cover arrives.
        Glide.with(holder.image).load(article.coverImage).into(holder.image)
        holder.image.setOnClickListener { onClick(article) }
    }

    class ViewHolder(val image: ImageView) : RecyclerView.ViewHolder(image)
}
