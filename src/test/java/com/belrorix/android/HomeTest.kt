/*
 * Robolectric tests that walk a user through the onboarding screens, the home feed and the
 * leaderboards, checking both what the screens show and the requests recorded by
 * TestSupport.server. The helpers are small building blocks: open builds and sets up an activity,
 * opened takes the next started intent and checks its target, and posts and queries read the
 * server's request log. call seeds reading progress and quiz answers by talking HTTP directly, so
 * the screens later show known numbers. Tests clear the request log just before the step they
 * check, so counts and single() only see that step's requests.
 */
package com.belrorix.android

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belrorix.android.TestSupport.server
import com.belrorix.android.TestSupport.visibleTexts
import com.belrorix.android.TestSupport.waitUntil
import com.belrorix.android.ui.ArticleDetailActivity
import com.belrorix.android.ui.InterestsActivity
import com.belrorix.android.ui.LeaderboardActivity
import com.belrorix.android.ui.MainActivity
import com.belrorix.android.ui.SearchActivity
import com.belrorix.android.ui.SocialLocationActivity
import com.belrorix.android.ui.WordQuizActivity
import com.belrorix.android.widget.SmartRefreshFooter
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.HttpURLConnection
import java.net.URL

/** J7-J11: onboarding (stage, interests, level test), the home feed and the leaderboards. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class HomeTest {

    /**
     * setup() takes the activity through create, start, resume and visible; a null intent builds
     * the default intent for the class.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(cls, intent).setup().get()

    /**
     * nextStartedActivity removes the intent from the shadow's queue, so each call returns the
     * next screen started, in order.
     */
    private fun opened(from: Activity, cls: Class<*>): Intent =
        shadowOf(from).nextStartedActivity.also { assertEquals(cls.name, it.component?.className) }

    /**
     * Only POSTs are kept, so a GET of the same path, such as reading the user profile, never
     * satisfies a wait on a save.
     */
    private fun posts(path: String) = server.requests(path).filter { it.method == "POST" }

    /**
     * Query strings come back in request order, which lets tests compare the exact paging
     * sequence.
     */
    private fun queries(path: String) = server.requests(path).map { it.query }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** Calls the stand-in server as the given phone's user would (to give it reading progress and quiz answers). */
    private fun call(phone: String, method: String, path: String, body: String? = null): JsonObject {
        val c = URL(server.baseUrl() + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        // A fresh session is created for the phone on every call and sent as a Bearer token, so
        // call does not depend on the app's own stored session.
        c.setRequestProperty("Authorization", "Bearer " + server.createUserSession(phone, true))
        if (body != null) {
            // doOutput must be set before outputStream is taken, and it only happens when there is
            // a body, so GETs send none.
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        // HttpURLConnection.getInputStream throws for an error status, so a failed seeding call
        // fails the test here rather than later.
        return JsonParser.parseString(c.inputStream.bufferedReader().readText()).asJsonObject
    }

    /** 300 s of reading one article, and one right and one wrong reading-quiz answer (50 %). */
    private fun readAndAnswer(phone: String) {
        // This 300 is what later appears as "5" on the home screen and "5分钟" on the time
        // leaderboard.
        call(phone, "POST", "api/articles/101/progress", """{"duration_min":300,"look_count":1}""")
        // Two answers, one right and one wrong, give the "50%" checked on the home screen and the
        // accuracy leaderboard.
        call(phone, "POST", "api/reading/answers", """{"session_id":"s","answers":[{"question_id":11,"option_id":111},{"question_id":12,"option_id":121}]}""")
    }

    /** Taps the children at these indexes once loaded, then the button; returns the screen opened. */
    private fun pick(a: Activity, containerId: Int, buttonId: Int, vararg indexes: Int, next: Class<*>): Intent {
        val container = a.findViewById<ViewGroup>(containerId)
        // The options load asynchronously, so clicking before any child exists would hit a null
        // child.
        assertTrue(waitUntil { container.childCount > 0 })
        indexes.forEach { container.getChildAt(it).performClick() }
        a.findViewById<View>(buttonId).performClick()
        // The save is asynchronous; callers must clear the request log first, or an earlier POST
        // to api/users/me would end this wait at once.
        assertTrue(waitUntil { posts("api/users/me").isNotEmpty() })
        return opened(a, next)
    }

    /**
     * Runs both onboarding screens in order, picking the first option on each, and returns the
     * intent the interests screen starts so the quiz can be opened as the app would open it.
     */
    private fun stageThenInterests(): Intent {
        server.clearRequests()
        val stage = open(SocialLocationActivity::class.java)
        pick(stage, R.id.interest_container, R.id.btn_continue, 0, next = InterestsActivity::class.java)
        server.clearRequests()
        // The interests screen is built with a default intent; the intent returned by the stage
        // pick is discarded.
        return pick(open(InterestsActivity::class.java), R.id.b1, R.id.w, 0, next = WordQuizActivity::class.java)
    }

    @Test
    fun j7_stageIsPickedAndSaved() {
        // A user who is not yet onboarded is needed for the stage and interests screens to apply.
        TestSupport.signIn(onboarded = false)
        val a = open(SocialLocationActivity::class.java)
        val container = a.findViewById<ViewGroup>(R.id.interest_container)
        val button = a.findViewById<View>(R.id.btn_continue)
        assertTrue(waitUntil { container.childCount == 4 })
        assertTrue(visibleTexts(a).containsAll(listOf("小学", "初中", "高中", "大学")))
        // The continue button stays disabled until a stage is picked.
        assertFalse(button.isEnabled)
        container.getChildAt(1).performClick()
        container.getChildAt(1).performClick() // a second tap takes the pick back
        assertFalse(button.isEnabled)
        server.clearRequests()
        // The stage value saved is the index plus one: index 2 here gives 3, and index 0 in
        // stageThenInterests later shows up as stage=1 in the question request.
        pick(a, R.id.interest_container, R.id.btn_continue, 2, next = InterestsActivity::class.java)
        // single() holds because the log was cleared just before the pick.
        val body = JsonParser.parseString(posts("api/users/me").single().body).asJsonObject
        assertEquals(3, body.getAsJsonObject("profile").get("edu_stage").asInt)
    }

    @Test
    fun j8_interestsAreSavedThenTheLevelTestOpens() {
        TestSupport.signIn(onboarded = false)
        server.clearRequests()
        pick(open(SocialLocationActivity::class.java), R.id.interest_container, R.id.btn_continue, 0, next = InterestsActivity::class.java)
        val a = open(InterestsActivity::class.java)
        val flow = a.findViewById<ViewGroup>(R.id.b1)
        val button = a.findViewById<View>(R.id.w)
        assertTrue(waitUntil { flow.childCount == 6 })
        assertTrue(visibleTexts(a).containsAll(listOf("文化", "健康", "旅行", "科学", "自然", "社区")))
        // One tap enables the button and a second tap on the same chip disables it again, so a
        // pick toggles.
        flow.getChildAt(1).performClick()
        assertTrue(button.isEnabled)
        flow.getChildAt(1).performClick()
        assertFalse(button.isEnabled)
        server.clearRequests()
        // Indexes 0 and 2 are the first and third labels listed above, so the saved interests are
        // 文化 and 旅行 in that order.
        val next = pick(a, R.id.b1, R.id.w, 0, 2, next = WordQuizActivity::class.java)
        assertEquals("interests_activity", next.getStringExtra("from"))
        val profile = JsonParser.parseString(posts("api/users/me").single().body).asJsonObject.getAsJsonObject("profile")
        assertEquals(listOf("文化", "旅行"), profile.getAsJsonArray("interests").map { it.asString })
    }

    @Test
    fun j9_levelTestIsAnsweredAndSubmitted() {
        TestSupport.signIn(onboarded = false)
        val quizIntent = stageThenInterests()
        server.clearRequests()
        val a = open(WordQuizActivity::class.java, quizIntent)
        // The counter reads "n / 4", so the test expects exactly four questions.
        assertTrue(waitUntil { text(a, R.id.a5) == "1 / 4" })
        assertEquals("1", server.requests("api/assessment/questions").single().query.substringAfter("stage="))
        assertTrue(visibleTexts(a).containsAll(listOf("apple", "苹果", "香蕉", "不认识", "跳过")))
        // apple: A (right); happy: E (don't know: E marked, the right B shown); run: C (right); school: A (wrong)
        val submit = a.findViewById<View>(R.id.Q)
        // The first round is answered and then restarted with "again"; the second is answered the
        // same way, and only its four answers may be submitted.
        for (round in 1..2) {
            // Each option's place in the list gives the question number n, and the counter is
            // checked before each tap so answers never run ahead of the screen.
            for ((n, option) in listOf(R.id.B2, R.id.F2, R.id.D2, R.id.B2).withIndex()) {
                assertTrue(waitUntil { text(a, R.id.a5) == "${n + 1} / 4" })
                a.findViewById<View>(option).performClick()
                // a second tap within the second the answer is shown is not taken
                if (n == 0) a.findViewById<View>(R.id.D2).performClick()
                // After the "don't know" answer, U0 and R0 must show and T0 must stay hidden.
                if (n == 1) {
                    assertEquals(View.VISIBLE, a.findViewById<View>(R.id.U0).visibility)
                    assertEquals(View.VISIBLE, a.findViewById<View>(R.id.R0).visibility)
                    assertEquals(View.GONE, a.findViewById<View>(R.id.T0).visibility)
                }
            }
            assertTrue(waitUntil { submit.visibility == View.VISIBLE })
            // "again" starts a new round, which is submitted with its own answers only
            if (round == 1) a.findViewById<View>(R.id.P).performClick()
        }
        submit.performClick()
        // The main screen is opened before the submit request is seen, so the POST is waited for
        // afterwards.
        opened(a, MainActivity::class.java)
        assertTrue(waitUntil { posts("api/assessment/submit").isNotEmpty() })
        val answers = JsonParser.parseString(posts("api/assessment/submit").single().body).asJsonObject.getAsJsonArray("answers")
        // The "don't know" tap on the second question is submitted as an empty answer, the wrong
        // fourth answer as 医院.
        assertEquals(listOf("苹果", "", "跑", "医院"), answers.map { it.asJsonObject.get("answer").asString })
        // skip goes straight to the main screen
        val again = open(WordQuizActivity::class.java, quizIntent)
        again.findViewById<View>(R.id.X).performClick()
        opened(again, MainActivity::class.java)
    }

    @Test
    fun j10_homeFeedStatsAndTaps() {
        val phone = TestSupport.signIn()
        readAndAnswer(phone)
        // The feed is fetched directly to learn the expected order, before the log is cleared so
        // this request is not counted below.
        val articles = call(phone, "GET", "api/recommend?page=1&size=20").getAsJsonObject("result").getAsJsonArray("articles")
        val titles = articles.map { it.asJsonObject.get("title").asString }
        server.clearRequests()
        val a = open(MainActivity::class.java)
        // The three values come from separate loads, so all of them are waited for together.
        assertTrue(waitUntil { text(a, R.id.c4).isNotEmpty() && text(a, R.id.Z3) == "50%" && text(a, R.id.g5) == "5" })
        assertEquals(listOf("page=1&size=20"), queries("api/recommend"))
        assertEquals("1", text(a, R.id.a4))
        // The first recommended article goes to c4 and every other one to the grid, so the grid
        // holds one fewer item than the feed.
        assertEquals(titles[0], text(a, R.id.c4))
        val grid = a.findViewById<RecyclerView>(R.id.d3)
        // childCount equal to itemCount means every card is laid out at once, which the tall
        // screen set in @Config allows.
        assertTrue(waitUntil { grid.adapter?.itemCount == titles.size - 1 && grid.childCount == titles.size - 1 })
        assertTrue(visibleTexts(grid).containsAll(titles.drop(1)))

        a.findViewById<View>(R.id.B1).performClick()
        assertEquals(articles[0].asJsonObject.get("id").asInt, opened(a, ArticleDetailActivity::class.java).getIntExtra("article_id", -1))
        // Grid position 0 is the feed's second article, since the first one is not in the grid.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val card = opened(a, ArticleDetailActivity::class.java)
        assertEquals(articles[1].asJsonObject.get("id").asInt, card.getIntExtra("article_id", -1))
        assertEquals(titles[1], card.getStringExtra("article_title"))
        a.findViewById<View>(R.id.N1).performClick()
        opened(a, SearchActivity::class.java)
        // Each of the three boxes opens the leaderboard on its own tab: m2 on 0, k2 on 1 and j2 on
        // 2.
        for ((box, tab) in listOf(R.id.m2 to 0, R.id.k2 to 1, R.id.j2 to 2)) {
            a.findViewById<View>(box).performClick()
            assertEquals(tab, opened(a, LeaderboardActivity::class.java).getIntExtra("tab_index", -1))
        }
    }

    @Test
    fun j10_loadMoreAndPullToRefresh() {
        TestSupport.signIn()
        server.clearRequests()
        val a = open(MainActivity::class.java)
        val refresh = a.findViewById<SmartRefreshLayout>(R.id.u3)
        val grid = a.findViewById<RecyclerView>(R.id.d3)
        assertTrue(waitUntil { text(a, R.id.c4).isNotEmpty() })
        // Item count after page 1 is the baseline for both later checks.
        val count = grid.adapter!!.itemCount
        // a failed page is asked for again by the next load-more
        server.failNext("api/recommend")
        refresh.autoLoadMore()
        assertTrue(waitUntil { queries("api/recommend").size == 2 && refresh.state == RefreshState.None })
        refresh.autoLoadMore()
        assertTrue(waitUntil { queries("api/recommend").size == 3 && refresh.state == RefreshState.None })
        // Both load-mores ask for page 2, so a failed page is not skipped.
        assertEquals(listOf("page=2&size=20", "page=2&size=20"), queries("api/recommend").drop(1))
        // The page 2 reply adds no items here, so the count stays at the page 1 size.
        assertEquals(count, grid.adapter!!.itemCount)
        // the footer's progress, hidden when a load finished, shows again for the next one
        val footer = refresh.refreshFooter as SmartRefreshFooter
        val progress = footer.findViewById<View>(R.id.refresh_footer_progress)
        assertEquals(View.GONE, progress.visibility)
        // The state change is driven directly on the footer, so only its own progress handling is
        // checked.
        footer.onStateChanged(refresh, RefreshState.PullUpToLoad, RefreshState.Loading)
        assertEquals(View.VISIBLE, progress.visibility)
        refresh.autoRefresh()
        assertTrue(waitUntil { queries("api/recommend").size == 4 && refresh.state == RefreshState.None })
        // Pull-to-refresh starts again from page 1 and replaces the list, so the count stays the
        // same.
        assertEquals("page=1&size=20", queries("api/recommend")[3])
        assertEquals(count, grid.adapter!!.itemCount)
    }

    @Test
    fun j11_leaderboardsShowTheRowsAndTheOwnRow() {
        val phone = TestSupport.signIn()
        readAndAnswer(phone)
        // The profile nickname is what the own row must show.
        val name = call(phone, "GET", "api/users/me").getAsJsonObject("result").get("nickname").asString
        val home = open(MainActivity::class.java)
        assertTrue(waitUntil { text(home, R.id.c4).isNotEmpty() })
        // The leaderboard intents are taken from the home boxes, so they carry the tab index the
        // home screen sets.
        home.findViewById<View>(R.id.m2).performClick()
        val byTime = opened(home, LeaderboardActivity::class.java)
        home.findViewById<View>(R.id.j2).performClick()
        val byAccuracy = opened(home, LeaderboardActivity::class.java)

        // Cleared after the home screen's loads, so only the leaderboard's requests are counted.
        server.clearRequests()
        val a = open(LeaderboardActivity::class.java, byTime)
        val list = a.findViewById<RecyclerView>(R.id.n3)
        assertTrue(waitUntil { text(a, R.id.g4) == "5分钟" })
        assertEquals(1, server.requests("api/ranking/time").size)
        assertEquals(name, text(a, R.id.e4))
        assertTrue(visibleTexts(list).containsAll(listOf(name, "5分钟")))
        // Selecting tab 1 loads the article ranking, whose own value here is "1".
        a.findViewById<TabLayout>(R.id.H3).getTabAt(1)!!.select()
        assertTrue(waitUntil { text(a, R.id.g4) == "1" })
        assertEquals(1, server.requests("api/ranking/article").size)

        val b = open(LeaderboardActivity::class.java, byAccuracy)
        assertTrue(waitUntil { text(b, R.id.g4) == "50%" })
        assertEquals(name, text(b, R.id.e4))
        // The log was not cleared before this screen, so the check only asks that the answer
        // ranking was requested at all.
        assertTrue(server.requests("api/ranking/answer").isNotEmpty())
    }
}
