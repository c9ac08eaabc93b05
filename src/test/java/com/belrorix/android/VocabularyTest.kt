/*
 * Tests the vocabulary summary, the word list and the study screen against the test server. Each
 * test fills a fresh user's book through the API with userWith. It starts one screen with the
 * extras its opener would pass, then clicks views and checks texts, the request log and the intent
 * the screen starts next. The dictionary entry ids fix the book's content, as the notes at each
 * call say.
 */
package com.belrorix.android

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.AddVocabularyEntry
import app.net.Net
import com.belrorix.android.TestSupport.server
import com.belrorix.android.TestSupport.signIn
import com.belrorix.android.TestSupport.visibleTexts
import com.belrorix.android.TestSupport.waitUntil
import com.belrorix.android.ui.ArticleDetailActivity
import com.belrorix.android.ui.VocabularyLearnActivity
import com.belrorix.android.ui.VocabularyListActivity
import com.belrorix.android.ui.VocabularySummaryActivity
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

/** J22 summary per level, J23 word list, J24 study words (VocabularyLearnActivity). */
@RunWith(RobolectricTestRunner::class)
class VocabularyTest {

    /**
     * A getter, so each use gets the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** A fresh user whose vocabulary book holds these dictionary entries (POST api/vocabulary). */
    private fun userWith(vararg entryIds: Int) {
        signIn()
        // Cleared before the adds, so sign-in requests are dropped while the add posts stay in the
        // log.
        server.clearRequests()
        // Each add must report success, and runBlocking waits for all of them before any screen
        // opens.
        runBlocking { entryIds.forEach { assertTrue(Net.api.addVocabulary(AddVocabularyEntry(it, 101, "", "")).success) } }
    }

    /** Starts a screen with the intent its opener builds (extras as the opener puts them). */
    private fun <T : Activity> open(cls: Class<T>, vararg extras: Pair<String, Any>): T {
        val intent = Intent(app, cls)
        // Only Int and Boolean values are handled; any other type makes the cast throw
        // ClassCastException.
        extras.forEach { (k, v) -> if (v is Int) intent.putExtra(k, v) else intent.putExtra(k, v as Boolean) }
        // setup runs the activity through create, start, resume and visible before it is returned.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * Takes the next intent the activity started off its queue.
     */
    private fun next(from: Activity): Intent = shadowOf(from).nextStartedActivity

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Opens the study screen as its openers do, always for article 101.
     */
    private fun learnOpened(level: Int, review: Boolean, startOver: Boolean) = open(
        VocabularyLearnActivity::class.java, "level" to level, "isReview" to review, "startOver" to startOver, "article_id" to 101,
    )

    /**
     * Both lists share one order: the index of a text found in optionTexts picks the view to click
     * in optionIds.
     */
    private val optionIds = listOf(R.id.B2, R.id.C2, R.id.D2, R.id.E2)
    private val optionTexts = listOf(R.id.K4, R.id.L4, R.id.M4, R.id.N4)

    @Test
    fun summaryShowsCountsPerLevelAndOpensTheList() {
        // With 1, 3 and 7 the tab counts below follow: all has 3, level 1 has quiet and library
        // (2), level 2 has library and librarian (2), and levels 3 and 4 have none.
        userWith(1, 3, 7) // quiet (中考), library (中考, 高考), librarian (高考)
        val a = open(VocabularySummaryActivity::class.java, "article_id" to 101)
        assertTrue(waitUntil { a.text(R.id.x4) == "共3个" })
        assertEquals("0/3", a.text(R.id.y4))
        assertEquals("共0个", a.text(R.id.D4))
        val tabs = a.findViewById<TabLayout>(R.id.H3)
        val counts = (0 until 5).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.i5) }
        assertEquals(listOf("3", "2", "2", "0", "0"), counts.map { it.text.toString() })
        // A tab whose count is 0 hides the count view, while its text still reads 0.
        assertEquals(View.GONE, counts[3].visibility)
        assertTrue(visibleTexts(a).containsAll(listOf("全部", "中考词汇", "高考词汇", "四级词汇", "六级词汇")))

        // Selecting tab 2 requests the summary again with query level=2, and the total becomes 2.
        tabs.getTabAt(2)!!.select()
        assertTrue(waitUntil { a.text(R.id.x4) == "共2个" })
        assertEquals("level=2", server.requests("api/vocabulary/summary").last().query)
        a.findViewById<View>(R.id.y).performClick()
        // The defaults -1 and false used below make a missing extra fail the checks.
        val intent = next(a)
        assertEquals(VocabularyListActivity::class.java.name, intent.component!!.className)
        assertEquals(2, intent.getIntExtra("level", -1))
        assertTrue(intent.getBooleanExtra("isReview", false))
        assertEquals(101, intent.getIntExtra("article_id", 0))
    }

    @Test
    fun listShowsWordsPlaysAudioDeletesAndOpensStudy() {
        userWith(1, 3, 7)
        val played = mutableListOf<DataSource>()
        // The provider sees each data source a player is given, so this records every played URL,
        // and an empty MediaInfo lets the player go on.
        ShadowMediaPlayer.setMediaInfoProvider { played += it; ShadowMediaPlayer.MediaInfo() }
        // Opened with no extras at all.
        val a = open(VocabularyListActivity::class.java) // the profile's vocabulary row
        val rv = a.findViewById<RecyclerView>(R.id.recycler_view)
        // Waits for all three rows and for row 0 to be bound, since its views are read next.
        assertTrue(waitUntil { rv.adapter!!.itemCount == 3 && rv.findViewHolderForAdapterPosition(0) != null })
        assertEquals("学习中", a.text(R.id.tv_title))
        assertEquals("已学习 0词/共3词", a.text(R.id.tv_progress))
        val row = rv.findViewHolderForAdapterPosition(0)!!.itemView
        // Row 0 is quiet, and its meaning text keeps a trailing newline.
        assertTrue(visibleTexts(row).containsAll(listOf("quiet", "/ˈkwaɪət/", "adj.安静的;平静的\n")))
        assertFalse(visibleTexts(row).contains("复习"))

        row.findViewById<View>(R.id.btn_play_uk).performClick()
        // The UK audio file is served by the test server under audio/.
        val uk = DataSource.toDataSource(app, Uri.parse(server.baseUrl() + "audio/quiet_uk.wav"))
        assertTrue(waitUntil { played.contains(uk) })

        row.findViewById<View>(R.id.btn_delete).performClick()
        // Deleting row 0 leaves two rows after one POST under api/vocabulary/del/, and the
        // progress total drops from 3 to 2.
        assertTrue(waitUntil { rv.adapter!!.itemCount == 2 })
        assertEquals(1, server.requests().count { it.method == "POST" && it.path.startsWith("api/vocabulary/del/") })
        assertEquals("删除成功", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tv_toast).text.toString())
        assertEquals("已学习 0词/共2词", a.text(R.id.tv_progress))

        a.findViewById<View>(R.id.btn_start_over).performClick()
        val intent = next(a)
        assertEquals(VocabularyLearnActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.getBooleanExtra("startOver", false))
        assertFalse(intent.getBooleanExtra("isReview", true))
        // The defaults used are the opposite of the expected values, so a missing extra fails.
        assertEquals(0, intent.getIntExtra("level", -1))
    }

    @Test
    fun studyAnswersRightThenMarksMastered() {
        // Two entries, so the word after library is librarian and no completion view shows yet.
        userWith(3, 7) // library, librarian
        val a = learnOpened(0, review = false, startOver = true)
        assertTrue(waitUntil { a.text(R.id.z5) == "library" })
        // The first word comes from api/vocabulary/first, asked once.
        assertEquals(1, server.requests("api/vocabulary/first").size)
        assertTrue(optionIds.all { a.shown(it) })
        // The right option is found by its text rather than by its position.
        val right = optionTexts.indexOfFirst { a.text(it) == "图书馆" }
        a.findViewById<View>(optionIds[right]).performClick()
        assertTrue(waitUntil { server.requests("api/vocabulary/submit-quiz").isNotEmpty() })
        val quiz = server.requests("api/vocabulary/submit-quiz").single().body
        // The body doubles as the assert message, so a failure prints what was sent.
        assertTrue(quiz, quiz.contains("\"user_answer\":\"图书馆\"") && quiz.contains("\"is_correct\":true"))
        // After a right answer J reads b3 followed by a 3 s countdown in parentheses.
        assertEquals("b3 (3s)", a.text(R.id.J))
        assertEquals("h1", a.text(R.id.H))

        a.findViewById<View>(R.id.H).performClick()
        assertTrue(waitUntil { a.text(R.id.z5) == "librarian" })
        assertTrue(server.requests("api/vocabulary/update-status").single().body.contains("\"status\":\"mastered\""))
        waitUntil(500) { false } // one word per click: no second "next" once the status is saved
        // Counted over the whole test: the first word came from api/vocabulary/first, so only the
        // move to librarian used next.
        assertEquals(1, server.requests("api/vocabulary/next").size)
        // p0 stays hidden while a word remains.
        assertFalse(a.shown(R.id.p0))
    }

    @Test
    fun studyBranchesWrongAnswerKnowDontKnowAndCompletion() {
        // 9001 is a phrase, which the study screen shows without the four options.
        userWith(3, 9001) // library (four options), "look forward to" (three phrase glosses)
        val a = learnOpened(0, review = false, startOver = true)
        assertTrue(waitUntil { a.text(R.id.z5) == "library" })
        // Any option without the right meaning serves as the wrong pick.
        val wrong = optionTexts.indexOfFirst { a.text(it) != "图书馆" }
        val right = optionTexts.indexOfFirst { a.text(it) == "图书馆" }
        a.findViewById<View>(optionIds[wrong]).performClick()
        assertTrue(waitUntil { server.requests("api/vocabulary/submit-quiz").isNotEmpty() })
        assertTrue(server.requests("api/vocabulary/submit-quiz").single().body.contains("\"is_correct\":false"))
        // Q0 to T0 follow the order of optionIds, so the one at the right option's index is the
        // one shown.
        assertTrue(a.shown(listOf(R.id.Q0, R.id.R0, R.id.S0, R.id.T0)[right]))
        // After a wrong answer J has no countdown and H is hidden, unlike after a right one.
        assertEquals("b3", a.text(R.id.J))
        assertFalse(a.shown(R.id.H))

        // The click on J moves on by hand to the phrase.
        a.findViewById<View>(R.id.J).performClick()
        assertTrue(waitUntil { a.text(R.id.z5) == "look forward to" })
        assertTrue(optionIds.none { a.shown(it) })
        assertTrue(a.shown(R.id.F2) && a.shown(R.id.G2))
        // O4 and P4 read b4 and a4.
        assertEquals(listOf("b4", "a4"), listOf(a.text(R.id.O4), a.text(R.id.P4)))
        a.findViewById<View>(R.id.F2).performClick() // "know": no quiz post, the countdown moves on by itself
        // After F2, U0 and H are shown and J counts down again from 3 s.
        assertTrue(a.shown(R.id.U0) && a.shown(R.id.H))
        assertEquals("b3 (3s)", a.text(R.id.J))
        // The wait lets the countdown run out on the main looper; the phrase was the last entry,
        // so p0 appears without another click.
        assertTrue(waitUntil { a.shown(R.id.p0) })
        // Still the single post from the wrong answer.
        assertEquals(1, server.requests("api/vocabulary/submit-quiz").size)
        assertFalse(a.shown(R.id.o3))
        a.findViewById<View>(R.id.q).performClick()
        // After the click on q the study screen is finishing and its next intent opens
        // ArticleDetailActivity for article 101.
        val intent = next(a)
        assertEquals(ArticleDetailActivity::class.java.name, intent.component!!.className)
        assertEquals(101, intent.getIntExtra("article_id", 0))
        assertTrue(a.isFinishing)
    }
}
