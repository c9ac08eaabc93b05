/*
 * Shows one level's vocabulary list, either learning or mastered as chosen by intent extras, and
 * lets the user play UK or US audio, delete an entry, or open the learn screen. onCreate reads the
 * extras before bindViews because the title depends on isReview, then starts two coroutines that
 * feed the view model's list and delete states into the two collector classes. Those collectors
 * write back into the public tvProgress and adapter and call loadVocabularyList, so both views
 * must be set up before any state arrives. The list is requested on every resume and again after
 * each successful delete.
 */
package com.belrorix.android.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialog.ToastHelper
import app.model.VocabularyEntry
import app.util.AudioPlayer
import app.util.ScreenUtil
import com.belrorix.android.R
import com.belrorix.android.base.BaseActivity
import com.belrorix.android.model.AnteaterViewModel
import kotlinx.coroutines.launch

/**
 * 本级已学/已复习
 */
class VocabularyListActivity : BaseActivity() {

    private lateinit var container: ViewGroup
    private lateinit var btnBack: View
    private lateinit var title: TextView
    /**
     * Public so VocabularyStateCollector can write the progress text; it is assigned in bindViews.
     */
    lateinit var tvProgress: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var btnContinueLearning: Button
    private lateinit var btnStartOver: Button

    /**
     * Public so VocabularyStateCollector can push each successful list result into it.
     */
    lateinit var adapter: VocabularyListAdapter

    /**
     * level, isReview and articleId come from intent extras in onCreate and default to 0, false
     * and 0 when absent; openLearn forwards them unchanged.
     */
    private var level = 0
    private var isReview = false
    private var articleId = 0

    /**
     * Built on first access through provide(), which gives one view model per activity instance;
     * startCollectors makes that first access.
     */
    private val viewModel: AnteaterViewModel by lazy { provide() }

    /**
     * Holds the current entries and sends clicks out through the three callbacks, so the adapter
     * itself knows nothing about playback or deletion.
     */
    class VocabularyListAdapter(
        val onPlayUk: (String) -> Unit,
        val onPlayUs: (String) -> Unit,
        private val onDeleteClick: (VocabularyEntry) -> Unit
    ) : RecyclerView.Adapter<VocabularyListAdapter.VocabularyViewHolder>() {

        private var items: List<VocabularyEntry> = emptyList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VocabularyViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_vocabulary, parent, false)
            return VocabularyViewHolder(view)
        }

        override fun onBindViewHolder(holder: VocabularyViewHolder, position: Int) {
            holder.bind(items[position])
        }

        override fun getItemCount(): Int = items.size

        /**
         * Replaces the whole list, and a null list becomes empty, which clears the rows rather
         * than keeping stale ones; every row is redrawn because no diffing is done.
         */
        @SuppressLint("NotifyDataSetChanged")
        fun setItems(list: List<VocabularyEntry>?) {
            items = list ?: emptyList()
            notifyDataSetChanged()
        }

        inner class VocabularyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            private val tvWord: TextView = view.findViewById(R.id.tv_word)
            private val phoneticUkLayout: View = view.findViewById(R.id.layout_phonetic_uk)
            private val tvPhoneticUk: TextView = view.findViewById(R.id.tv_phonetic_uk)
            private val phoneticUsLayout: View = view.findViewById(R.id.layout_phonetic_us)
            private val tvPhoneticUs: TextView = view.findViewById(R.id.tv_phonetic_us)
            private val tvSenses: TextView = view.findViewById(R.id.tv_senses)
            private val btnPlayUk: ImageView = view.findViewById(R.id.btn_play_uk)
            private val btnPlayUs: ImageView = view.findViewById(R.id.btn_play_us)
            private val btnDelete: TextView = view.findViewById(R.id.btn_delete)
            private val tvReviewBadge: TextView = view.findViewById(R.id.tv_review_badge)

            /**
             * ViewHolders are recycled, so every branch sets visibility and text explicitly;
             * without the GONE branches a previous word's phonetics or badge would stay visible.
             */
            fun bind(entry: VocabularyEntry) {
                tvWord.text = entry.word

                // UK phonetic
                if (entry.dictionaryEntry.phoneticUk.isNotEmpty()) {
                    phoneticUkLayout.visibility = View.VISIBLE
                    tvPhoneticUk.text = entry.dictionaryEntry.phoneticUk
                } else {
                    phoneticUkLayout.visibility = View.GONE
                }

                // US phonetic
                if (entry.dictionaryEntry.phoneticUs.isNotEmpty()) {
                    phoneticUsLayout.visibility = View.VISIBLE
                    tvPhoneticUs.text = entry.dictionaryEntry.phoneticUs
                } else {
                    phoneticUsLayout.visibility = View.GONE
                }

                // Senses
                tvSenses.text = ""
                entry.dictionaryEntry.partsOfSpeech.forEach { pos ->
                    tvSenses.append("${pos.pos}${pos.senses.joinToString(";")}\n")
                }

                // Listeners are reassigned on each bind so they capture the current entry, not the
                // one this holder showed before.
                btnPlayUk.setOnClickListener { onPlayUk(entry.dictionaryEntry.audioUkUrl) }
                btnPlayUs.setOnClickListener { onPlayUs(entry.dictionaryEntry.audioUsUrl) }
                btnDelete.setOnClickListener { onDeleteClick(entry) }
                if (entry.isReview) {
                    tvReviewBadge.visibility = View.VISIBLE
                } else {
                    tvReviewBadge.visibility = View.GONE
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vocabulary_list)

        // Read before bindViews, which uses isReview to pick the title.
        level = intent.getIntExtra("level", 0)
        isReview = intent.getBooleanExtra("isReview", false)
        articleId = intent.getIntExtra("article_id", 0)

        bindViews()
        startCollectors()
    }

    private fun bindViews() {
        container = findViewById(R.id.container)
        btnBack = findViewById(R.id.btn_back)
        // Pushes the back button down by the status bar inset so it is not drawn under the status
        // bar; the cast requires the layout params to be margin params.
        val statusBarInset = ScreenUtil.getStatusBarInset(this)
        val lp = btnBack.layoutParams as ViewGroup.MarginLayoutParams
        lp.setMargins(0, statusBarInset, 0, 0)
        btnBack.layoutParams = lp
        title = findViewById(R.id.tv_title)
        title.text = if (isReview) getString(R.string.title_vocabulary_mastered) else getString(R.string.title_vocabulary_learning)
        tvProgress = findViewById(R.id.tv_progress)
        recyclerView = findViewById(R.id.recycler_view)
        btnContinueLearning = findViewById(R.id.btn_continue_learning)
        btnStartOver = findViewById(R.id.btn_start_over)

        btnBack.setOnClickListener { finish() }
        btnContinueLearning.setOnClickListener { openLearn(false) }
        btnStartOver.setOnClickListener { openLearn(true) }

        // Both audio callbacks go through playAudio, and delete passes only the entry id.
        adapter = VocabularyListAdapter(
            onPlayUk = { url ->
                playAudio(url)
            },
            onPlayUs = { url ->
                playAudio(url)
            },
            onDeleteClick = { entry ->
                deleteVocabulary(entry.id)
            }
        )
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    /**
     * Each flow gets its own coroutine because collect suspends until its scope is cancelled;
     * inside a single coroutine the second collect would never start.
     */
    private fun startCollectors() {
        lifecycleScope.launch {
            viewModel.vocabularyListV2State.collect(VocabularyStateCollector(this@VocabularyListActivity))
        }
        lifecycleScope.launch {
            viewModel.deleteVocabularyState.collect(VocabularyDeleteCollector(this@VocabularyListActivity))
        }
    }

    /**
     * Playback runs in a coroutine, and a false result from playUrl shows a failure toast.
     */
    private fun playAudio(url: String) {
        lifecycleScope.launch {
            val played = AudioPlayer.playUrl(this@VocabularyListActivity, url)
            if (!played) {
                ToastHelper.showToastRes(this@VocabularyListActivity, R.string.audio_play_failed)
            }
        }
    }

    /**
     * Only starts the delete; the outcome comes back through deleteVocabularyState to
     * VocabularyDeleteCollector, which reloads the list on success.
     */
    fun deleteVocabulary(vocabularyId: Int) {
        lifecycleScope.launch { viewModel.deleteVocabulary(vocabularyId) }
    }

    /**
     * Returns nothing; the list arrives later through vocabularyListV2State and
     * VocabularyStateCollector.
     */
    fun loadVocabularyList() {
        val status = if (isReview) "mastered" else "learning"
        viewModel.getVocabularyListV2(level, status)
    }

    /**
     * The continue button passes false and the start over button passes true; the other extras are
     * passed through from this screen's own intent.
     */
    fun openLearn(startOver: Boolean) {
        val intent = Intent(this, VocabularyLearnActivity::class.java)
        intent.putExtra("level", level)
        intent.putExtra("isReview", isReview)
        intent.putExtra("startOver", startOver)
        intent.putExtra("article_id", articleId)
        startActivity(intent)
    }

    /**
     * Runs on the first start after onCreate and on every return, so changes made in the learn
     * screen show up here.
     */
    override fun onResume() {
        super.onResume()
        // 每次返回页面时刷新列表
        loadVocabularyList()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the audio player when this screen is destroyed.
        AudioPlayer.release()
    }

    companion object {
        /**
         * Returns a new AnteaterViewModel on each call.
         */
        @JvmStatic fun provide() = AnteaterViewModel()
    }
}
