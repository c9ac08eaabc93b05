/*
 * Robolectric tests for search, reading history and collections, each reached the way a user
 * reaches it: a tap on the main screen's opener, then the activity built from the intent that tap
 * started. Seed data is written through Net.api under runBlocking, with short sleeps between
 * writes so the server orders entries by time in a fixed way. Assertions look at views and at the
 * requests the server recorded after the opener's click. row and rowWith scroll a RecyclerView so
 * a position is bound before its view is used.
 */
package com.belrorix.android

import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.model.ArticleCollectModel
import app.model.ArticleProgressModel
import app.net.Net
import app.util.AppPrefs
import com.belrorix.android.TestSupport.server
import com.belrorix.android.TestSupport.signIn
import com.belrorix.android.TestSupport.visibleTexts
import com.belrorix.android.TestSupport.waitUntil
import com.belrorix.android.ui.ArticleDetailActivity
import com.belrorix.android.ui.CollectionsActivity
import com.belrorix.android.ui.HistoryActivity
import com.belrorix.android.ui.MainActivity
import com.belrorix.android.ui.SearchActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J12 search, J20 reading history, J21 collections. */
@RunWith(RobolectricTestRunner::class)
class ListsTest {

    /** Opens a screen from its opener on the main screen: the home tab's search icon, the profile tab's rows. */
    private fun <T : Activity> open(cls: Class<T>, tab: Int, button: Int): T {
        // A fresh main screen is built on every call, so each opened screen starts from its own
        // MainActivity.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(tab).performClick()
        // The opener may only exist once the tab's content is shown, so its presence is waited
        // for.
        assertTrue(waitUntil { main.findViewById<View?>(button) != null })
        // Clearing here drops the main screen's own requests, so later single() checks see only
        // the opened screen's calls.
        server.clearRequests()
        main.findViewById<View>(button).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * The query is URL-decoded so non-ASCII keywords compare as typed; the trailing "&" keeps "a"
     * from matching a keyword such as "apple".
     */
    private fun searches(keyword: String) =
        server.requests("api/articles/search").filter { java.net.URLDecoder.decode(it.query, "UTF-8").startsWith("keyword=$keyword&") }

    private fun row(rv: RecyclerView, pos: Int): View {
        // Scrolling first makes the RecyclerView bind the position; if it never binds, the !!
        // below fails the test.
        rv.scrollToPosition(pos)
        waitUntil { rv.findViewHolderForAdapterPosition(pos) != null }
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /**
     * Every position is bound in turn and the first row showing the text is returned; first()
     * throws when no row has it.
     */
    private fun rowWith(rv: RecyclerView, text: String): View =
        (0 until rv.adapter!!.itemCount).map { row(rv, it) }.first { visibleTexts(it).contains(text) }

    private fun openSearch(): SearchActivity {
        signIn()
        return open(SearchActivity::class.java, R.id.tab_home, R.id.N1)
    }

    @Test
    fun searchFromTypingTagAndHistoryOpensArticle() {
        val a = openSearch()
        val input = a.findViewById<EditText>(R.id.I0)
        val results = a.findViewById<RecyclerView>(R.id.d3)
        assertTrue("hot tags", waitUntil { visibleTexts(a).containsAll(listOf("文化", "旅行")) })
        // O0 starts hidden while the history is empty, the same state checked after clearing.
        assertEquals(View.GONE, a.findViewById<View>(R.id.O0).visibility)

        // typing two characters or more searches page 1; the typed word stays out of the history
        input.setText("library")
        // Typing alone starts the search, with no keyboard action.
        assertTrue(waitUntil { visibleTexts(a).contains("A Little Library") })
        // A typed search sends type=1, a hot-tag search type=2.
        assertTrue(searches("library").single().query.endsWith("page=1&type=1"))
        assertTrue(AppPrefs.getSearchHistory().isEmpty())
        row(results, 0).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(ArticleDetailActivity::class.java.name, next.component!!.className)
        assertEquals(101, next.getIntExtra("article_id", 0))

        // the clear button brings back the tags; a hot tag searches and joins the history, and its history word searches again
        a.findViewById<View>(R.id.F1).performClick()
        // After clearing, S3 shows again.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.S3).visibility)
        rowWith(a.findViewById(R.id.k3), "旅行").performClick()
        assertTrue(waitUntil { searches("旅行").isNotEmpty() && visibleTexts(a).contains("A Trip to the Mountains") })
        assertTrue(searches("旅行").single().query.endsWith("page=1&type=2"))
        a.findViewById<View>(R.id.F1).performClick()
        // The history word fills the input with itself and repeats the search, giving a second 旅行
        // request.
        rowWith(a.findViewById(R.id.j3), "旅行").performClick()
        assertEquals("旅行", input.text.toString())
        assertTrue(waitUntil { searches("旅行").size == 2 && visibleTexts(a).contains("A Trip to the Mountains") })

        // clearing the history empties it and hides its header
        a.findViewById<View>(R.id.F1).performClick()
        a.findViewById<View>(R.id.G1).performClick()
        assertTrue(AppPrefs.getSearchHistory().isEmpty())
        assertEquals(View.GONE, a.findViewById<View>(R.id.O0).visibility)
        // The toast text is compared exactly as the resource text appears in tests.
        assertEquals("f3", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun searchKeyboardActionLastPageAndEmptyResult() {
        val a = openSearch()
        val input = a.findViewById<EditText>(R.id.I0)
        val results = a.findViewById<RecyclerView>(R.id.d3)
        // the keyboard action searches from one character
        input.setText("a")
        // One character is not enough for the search that runs while typing.
        assertTrue(searches("a").isEmpty())
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The keyboard search for "a" returns three results.
        assertTrue(waitUntil { results.adapter!!.itemCount == 3 })

        // load more asks for page 2, again after a failure; an empty later page keeps the list (no more data)
        val refresh = a.findViewById<SmartRefreshLayout>(R.id.u3)
        server.failNext("api/articles/search")
        refresh.autoLoadMore()
        assertTrue(waitUntil { searches("a").size == 2 && refresh.state == RefreshState.None })
        refresh.autoLoadMore()
        assertTrue(waitUntil { searches("a").size == 3 })
        // Pages read 1, 2, 2: the failed page 2 is asked for again instead of moving on.
        assertEquals(listOf(1, 2, 2), searches("a").map { it.query.substringAfter("page=").substringBefore("&").toInt() })
        // The condition never holds, so this just lets 500 ms pass for any late list update before
        // the count check.
        waitUntil(500) { false }
        assertEquals(3, results.adapter!!.itemCount)
        assertEquals(View.GONE, a.findViewById<View>(R.id.D0).visibility)

        // nothing found: the empty view replaces the list
        input.setText("zebra")
        // "zebra" finds nothing, so the empty view shows.
        assertTrue(waitUntil { a.findViewById<View>(R.id.D0).visibility == View.VISIBLE })
        assertEquals(View.GONE, results.visibility)
        // Only the keyboard search for "a" was saved; the typed "zebra" was not.
        assertEquals(listOf("a"), AppPrefs.getSearchHistory())
    }

    @Test
    fun historyListsReadArticlesLatestFirst() {
        signIn()
        runBlocking {
            // Article 101 is read first and 301 second, so with the latest first 301 is row 0 and
            // 101 is row 1.
            for (id in listOf(101, 301)) Net.api.updateArticleProgress(id, ArticleProgressModel("reading", 0, 1, 0f)).also { Thread.sleep(5) }
        }
        val a = open(HistoryActivity::class.java, R.id.tab_profile, R.id.item_history)
        val rv = a.findViewById<RecyclerView>(R.id.rvHistory)
        assertTrue(waitUntil { rv.adapter!!.itemCount == 2 })
        assertTrue(visibleTexts(row(rv, 0)).contains("A Trip to the Mountains"))
        assertTrue(visibleTexts(row(rv, 1)).contains("A Little Library"))
        // History paging uses page_size rather than the size parameter of the feed.
        assertEquals("page=1&page_size=20", server.requests("api/reading/history").single().query)
        assertEquals(View.GONE, a.findViewById<View>(R.id.tvEmpty).visibility)

        row(rv, 0).performClick()
        assertEquals(301, shadowOf(a).nextStartedActivity.getIntExtra("article_id", 0))
        // delete removes the row on the screen only
        row(rv, 0).findViewById<View>(R.id.ivDelete).performClick()
        assertEquals(1, rv.adapter!!.itemCount)
    }

    @Test
    fun historyAndCollectionsEmptyForNewUser() {
        signIn()
        val h = open(HistoryActivity::class.java, R.id.tab_profile, R.id.item_history)
        assertTrue(waitUntil { h.findViewById<View>(R.id.tvEmpty).visibility == View.VISIBLE })
        assertTrue(visibleTexts(h).contains("阅读历史"))
        // The collections screen is opened from a new main screen after the history check.
        val c = open(CollectionsActivity::class.java, R.id.tab_profile, R.id.item_favorites)
        assertTrue(waitUntil { c.findViewById<View>(R.id.q4).visibility == View.VISIBLE })
    }

    @Test
    fun collectionsListAndUncollectReloads() {
        signIn()
        // 101 is collected before 201, so 201's article is row 0 with the latest first.
        runBlocking {
            for (id in listOf(101, 201)) Net.api.toggleCollection(ArticleCollectModel(id, true)).also { Thread.sleep(5) }
        }
        val a = open(CollectionsActivity::class.java, R.id.tab_profile, R.id.item_favorites)
        val rv = a.findViewById<RecyclerView>(R.id.h3)
        assertTrue(waitUntil { rv.adapter!!.itemCount == 2 })
        assertTrue(visibleTexts(row(rv, 0)).containsAll(listOf("Why We Sleep", "1 t")))
        assertEquals("page=1&page_size=20", server.requests("api/collections").single().query)

        row(rv, 0).findViewById<View>(R.id.t).performClick()
        // Uncollecting reloads the list, seen as a second collections request and one row left.
        assertTrue(waitUntil { server.requests("api/collections").size == 2 && rv.adapter!!.itemCount == 1 })
        val body = server.requests("api/collections/toggle").single().body
        // The toggle body must name 201, the row-0 article, with is_collect false.
        assertTrue(body, body.contains("\"article_id\":201") && body.contains("\"is_collect\":false"))
        assertTrue(visibleTexts(row(rv, 0)).contains("A Little Library"))
        assertFalse(visibleTexts(a).contains("Why We Sleep"))
    }
}
