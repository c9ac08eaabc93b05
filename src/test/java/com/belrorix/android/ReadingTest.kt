/*
 * Drives the article reading screen end to end against the test server. Each test signs in a fresh
 * user and usually buys a membership through an order the server marks paid. It then opens an
 * article through open and touches, clicks and pauses the activity, asserting on visible texts,
 * spans, toasts, started intents and the request bodies the server recorded. open must come after
 * signIn, because it clears the server's request log and every request count in a test starts
 * there. touch relies on the paragraphs' Layout objects, which open waits for, and the native
 * graphics mode gives text positions and drawing their real values.
 */
package com.belrorix.android

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.text.Spannable
import android.text.style.BackgroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import app.device.DeviceIdentity
import app.dialog.TranslationBottomSheet
import app.dialog.VocabularyBottomDialogFragment
import app.model.AddVocabularyEntry
import app.model.CreateOrderRequest
import app.net.Net
import com.belrorix.android.TestSupport.server
import com.belrorix.android.TestSupport.signIn
import com.belrorix.android.TestSupport.visibleTexts
import com.belrorix.android.TestSupport.waitUntil
import com.belrorix.android.model.UiState
import com.belrorix.android.ui.ArticleDetailActivity
import com.belrorix.android.ui.MainActivity
import com.belrorix.android.ui.MembershipActivity
import com.belrorix.android.ui.VocabularySummaryActivity
import com.belrorix.android.widget.FloatingBall
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/** Reading (J13-J19) and the membership gate of the article (J33), through ArticleDetailActivity. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReadingTest {
    /**
     * A getter rather than a stored value, so every use reads the application Robolectric built
     * for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** A paid membership: an order created through the server, marked paid by this test. */
    private fun becomeMember(phone: String) {
        // Creates the order as the signed-in user, so signIn must run first; runBlocking on the IO
        // dispatcher keeps the network call off the main thread and returns only once the server
        // holds the order.
        runBlocking(Dispatchers.IO) { Net.api.createOrder(CreateOrderRequest(1, "wechat")) }
        // lastOrderId finds the order by phone, so this must follow createOrder and use the phone
        // the session was made for.
        server.markOrderPaid(server.lastOrderId(phone))
    }

    /**
     * The main screen's start (system config), then the article as HomeFragment's tap opens it;
     * waits until the membership status is applied and the paragraphs are laid out.
     */
    private fun open(id: Int): ActivityController<ArticleDetailActivity> {
        // Starting MainActivity is what fills DeviceIdentity.config here; the next line fails the
        // test if it never arrives within the default wait.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(waitUntil { DeviceIdentity.config != null })
        val intent = Intent(app, ArticleDetailActivity::class.java)
            .putExtra("article_id", id).putExtra("article_title", "").putExtra("article_author", "")
        // Clears the log after sign-in, order and main screen start, so tests count only what the
        // article screen asks for, e.g. exactly one fetch of api/articles/101 in j13.
        server.clearRequests()
        // setup() in two steps: the article and the membership status are applied before the
        // window's first layout. Robolectric may run the overlay's posted placement ahead of a
        // pending layout, which a device (its traversal barrier) does not.
        val c = Robolectric.buildActivity(ArticleDetailActivity::class.java, intent).create().start().postCreate(null).resume()
        // The view model is read before visible(), so the waits below run while the window has had
        // no layout yet.
        val vm = c.get().viewModel
        // Both must be Success even for a non-member: j33 opens through here without paying, so
        // the membership status is a Success there too, only with other content.
        assertTrue(waitUntil { vm.articleState.value is UiState.Success && vm.membershipStatusState.value is UiState.Success })
        c.visible()
        // touch needs each English TextView's Layout for its coordinates, so this waits for at
        // least one tagged paragraph and for all of them to be laid out.
        assertTrue(waitUntil { english(c.get()).isNotEmpty() && english(c.get()).all { it.layout != null } })
        // 300 ms of main looper time lets posts queued by the first layout run before the test
        // starts touching.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        return c
    }

    /**
     * Only direct children of contentLayout tagged "en" count, so Chinese lines and other views
     * are left out; j33 reads the paragraph count from this list (1 for a non-member, 2 after
     * paying).
     */
    private fun english(a: ArticleDetailActivity) =
        (0 until a.contentLayout.childCount).map { a.contentLayout.getChildAt(it) }
            .filterIsInstance<TextView>().filter { it.tag == "en" }

    /**
     * first throws NoSuchElementException when no English paragraph contains the text, which fails
     * the test with that exception.
     */
    private fun paragraph(a: ArticleDetailActivity, text: String) = english(a).first { it.text.contains(text) }

    /** A finger on the word, or on its first letter (held for a long press when hold is set). */
    private fun touch(tv: TextView, word: String, hold: Boolean = false, firstLetter: Boolean = false) {
        val layout = tv.layout
        // indexOf gives -1 for an absent word, so callers must pass a word the paragraph holds.
        val i = tv.text.indexOf(word)
        val line = layout.getLineForOffset(i)
        // By default x is halfway between the leading edges of the word's first and last
        // characters; for "library" that is the mean of the edges of l and y, inside the word.
        // With firstLetter it is 1 px past the first character's edge, so only that letter is hit,
        // as j14 needs to reach a phrase through its first word.
        val x = if (firstLetter) layout.getPrimaryHorizontal(i) + 1
            else (layout.getPrimaryHorizontal(i) + layout.getPrimaryHorizontal(i + word.length - 1)) / 2
        // y is the vertical middle of the line holding the word's first character.
        val y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f
        // Both events share this down time; the UP carries t + 50 as its event time.
        val t = SystemClock.uptimeMillis()
        tv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // Only the main looper's clock moves: 600 ms of idling lets delayed work posted on DOWN,
        // such as a long-press check, run before the UP arrives.
        if (hold) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        tv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    /**
     * Prefers the text of tv_toast inside a custom toast view and falls back to the plain toast
     * text when the toast has no view or no such TextView; null when no toast was shown.
     */
    private fun lastToast(): String? = ShadowToast.getLatestToast()?.view
        ?.findViewById<TextView>(R.id.tv_toast)?.text?.toString() ?: ShadowToast.getTextOfLatestToast()

    /**
     * Null while the sheet is not added, so waits can poll it until it appears or goes away.
     */
    private fun vocabularySheet(a: ArticleDetailActivity) =
        a.supportFragmentManager.findFragmentByTag(VocabularyBottomDialogFragment.TAG) as VocabularyBottomDialogFragment?

    private fun ballText(ball: FloatingBall): String {
        val drawn = mutableListOf<String>()
        // Draws the ball onto a 60x60 bitmap through a Canvas that records every String passed to
        // drawText, so the ball's number is read without looking at pixels.
        ball.draw(object : Canvas(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)) {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
                drawn += text
            }
        })
        // Joined with ", ": a single drawn "1" gives "1", two strings give "a, b", and nothing
        // drawn gives an empty string.
        return drawn.joinToString()
    }

    /**
     * Bodies come in the order the server recorded them, so [0] and [1] are the first and second
     * request to that path.
     */
    private fun bodies(path: String) = server.requests(path).map { it.body }

    @Test
    fun j13_readArticleSwitchLevelToggleChineseAndPostProgress() {
        // signIn returns the phone that becomeMember buys for, so the article opens with its full
        // text.
        becomeMember(signIn())
        val c = open(102)
        val a = c.get()
        val texts = visibleTexts(a)
        assertTrue(texts.contains("The Library on Our Street"))
        assertTrue(texts.any { it.startsWith("Tom grew up in a quiet town where everyone knew each other.") })
        // No Chinese text is visible right after opening; the next two clicks show it and then
        // hide it again.
        assertFalse(texts.contains("我们街上的图书馆"))
        // At open B4 has the color X; after the click on A4 that same color is on A4.
        assertEquals(a.getColor(R.color.X), a.findViewById<TextView>(R.id.B4).currentTextColor)
        // The first progress post, sent on opening, has status reading; completed is only looked
        // for after pause.
        assertTrue(bodies("api/articles/102/progress").first().contains("\"status\":\"reading\""))

        a.findViewById<View>(R.id.b0).performClick()
        assertTrue(visibleTexts(a).containsAll(listOf("我们街上的图书馆", "图书管理员帮他找关于野生动物的书。他总是期待着下一个周末。")))
        a.findViewById<View>(R.id.L0).performClick()
        assertFalse(visibleTexts(a).contains("我们街上的图书馆"))

        a.findViewById<View>(R.id.A4).performClick()
        // After the click on A4 the screen loads article 101, whose text begins differently; the
        // wait covers the fetch.
        assertTrue(waitUntil { visibleTexts(a).any { it.startsWith("Tom lives in a quiet town.") } })
        // Exactly one fetch, counted from the log cleared in open.
        assertEquals(1, server.requests("api/articles/101").size)
        assertEquals(a.getColor(R.color.X), a.findViewById<TextView>(R.id.A4).currentTextColor)
        assertEquals("A Little Library", a.findViewById<TextView>(R.id.n5).text.toString())

        // Pausing the activity sends a progress post with status completed, which the wait looks
        // for among all posts for 102.
        c.pause()
        assertTrue(waitUntil { bodies("api/articles/102/progress").any { it.contains("\"status\":\"completed\"") } })
    }

    @Test
    fun j14_tapWordOrPhraseAddRemoveAndPronounce() {
        becomeMember(signIn())
        val c = open(101)
        val a = c.get()
        val first = paragraph(a, "library")
        // A plain tap both highlights the word with a BackgroundColorSpan and opens the vocabulary
        // sheet.
        touch(first, "library")
        assertTrue((first.text as Spannable).getSpans(0, first.text.length, BackgroundColorSpan::class.java).isNotEmpty())
        // The sheet counts as open once its view exists and the vocabulary check request has been
        // sent.
        assertTrue(waitUntil { vocabularySheet(a)?.view != null && server.requests("api/vocabulary/check").isNotEmpty() })
        var sheet = vocabularySheet(a)!!
        // The newest dictionary request is the lookup of the tapped word.
        assertEquals("api/dictionary/words/library", server.requests().last { it.path.startsWith("api/dictionary") }.path)
        assertTrue(visibleTexts(sheet.requireView()).containsAll(listOf("library", "/ˈlaɪbrəri/", "加入生词本")))

        val created = mutableListOf<ShadowMediaPlayer>()
        // Records each ShadowMediaPlayer created from now on, so the player made for the UK
        // pronunciation can be checked.
        ShadowMediaPlayer.setCreateListener { _, shadow -> created += shadow }
        val audio = DataSource.toDataSource(app, Uri.parse(sheet.getVocabulary()!!.audioUkUrl))
        // ShadowMediaPlayer needs media info for a data source before it can prepare it; here a
        // duration of 1000 ms and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(audio, ShadowMediaPlayer.MediaInfo(1000, 0))
        sheet.requireView().findViewById<View>(R.id.vocabulary_pronunciation_uk).performClick()
        // The player is made after the click has been handled, so the test waits until its data
        // source is set.
        assertTrue(waitUntil { created.firstOrNull()?.dataSource != null })
        assertEquals(audio, created.first().dataSource)

        sheet.requireView().findViewById<View>(R.id.vocabulary_add).performClick()
        assertTrue(waitUntil { vocabularySheet(a) == null })
        // single fails if the add was posted twice or not at all.
        val added = server.requests("api/vocabulary").single { it.method == "POST" }.body
        assertTrue(added.contains("\"dictionary_entry_id\":3") && added.contains("\"article_id\":101"))
        assertEquals("已加入生词本", lastToast())
        // The ball's count is read from what it draws, see ballText.
        assertTrue(waitUntil { ballText(a.floatingBall) == "1" })

        touch(first, "library")
        // A second tap reopens the sheet; the wait is for the add button's tag to become "1", the
        // state in which its next click removes the word instead of adding it.
        assertTrue(waitUntil { vocabularySheet(a)?.view?.findViewById<TextView>(R.id.vocabulary_add)?.tag == "1" })
        sheet = vocabularySheet(a)!!
        sheet.requireView().findViewById<View>(R.id.vocabulary_add).performClick()
        // Removal goes to a path under api/vocabulary/del/ and closes the sheet.
        assertTrue(waitUntil { server.requests().any { it.path.startsWith("api/vocabulary/del/") } && vocabularySheet(a) == null })
        assertEquals("已从生词本移除", lastToast())

        // a tap on a word's first letter finds that word's phrase too
        touch(paragraph(a, "looks forward to"), "looks", firstLetter = true)
        assertTrue(waitUntil { vocabularySheet(a)?.view != null })
        // The phrase is fetched once, by its own id.
        assertEquals(1, server.requests("api/dictionary/phrases/9001").size)
        assertTrue(visibleTexts(vocabularySheet(a)!!.requireView()).contains("look forward to"))
        // the shown sheet is rebuilt with the recreated screen (rotation)
        c.recreate()
        // recreate replaces the activity, so the sheet is looked up through the new c.get(), not
        // the old a.
        assertTrue(waitUntil { vocabularySheet(c.get())?.view != null })
    }

    @Test
    fun j15_longPressSentenceShowsItsTranslation() {
        becomeMember(signIn())
        val c = open(101)
        val a = c.get()
        val tv = paragraph(a, "There is a little library near his home.")
        // A long press, not a tap; no dictionary request follows, as checked below.
        touch(tv, "little", hold = true)
        // A lambda, so each call looks the fragment up again, since it disappears on close.
        val sheet = { a.supportFragmentManager.findFragmentByTag(TranslationBottomSheet.TAG) as TranslationBottomSheet? }
        assertTrue(waitUntil { sheet()?.view != null })
        assertEquals("There is a little library near his home.", sheet()!!.tvOriginalText.text.toString())
        assertEquals("他家附近有一个小图书馆。", sheet()!!.tvTranslatedText.text.toString())
        // The pressed sentence is highlighted while the sheet is open, and the highlight is gone
        // after it closes.
        assertTrue((tv.text as Spannable).getSpans(0, tv.text.length, BackgroundColorSpan::class.java).isNotEmpty())
        sheet()!!.ivClose.performClick()
        assertTrue(waitUntil { sheet() == null })
        assertTrue((tv.text as Spannable).getSpans(0, tv.text.length, BackgroundColorSpan::class.java).isEmpty())
        // The long press made no dictionary lookups, so the word-tap path was not taken.
        assertTrue(server.requests().none { it.path.startsWith("api/dictionary") })
        // the shown sheet is rebuilt with the recreated screen (rotation)
        touch(tv, "little", hold = true)
        assertTrue(waitUntil { sheet()?.view != null })
        c.recreate()
        // After recreate only the fragment's presence is checked, through the new activity's
        // fragment manager.
        assertTrue(waitUntil { c.get().supportFragmentManager.findFragmentByTag(TranslationBottomSheet.TAG) != null })
    }

    @Test
    fun j16_bookmarkTogglesTheCollection() {
        becomeMember(signIn())
        val a = open(301).get()
        // The same view is clicked twice; each click posts one toggle, and the waits count posts
        // to know each click went through.
        val bookmark = a.findViewById<View>(R.id.r)
        bookmark.performClick()
        assertTrue(waitUntil { bodies("api/collections/toggle").size == 1 })
        assertTrue(bodies("api/collections/toggle")[0].let { it.contains("\"article_id\":301") && it.contains("\"is_collect\":true") })
        // createdFromResId tells which drawable resource the icon was loaded from: o1 after the
        // first toggle, m1 after the second.
        assertEquals(R.drawable.o1, shadowOf(a.btnBookmark.drawable).createdFromResId)
        // The second click waits for the first toggle's result, so the second post is made after
        // the first has finished.
        assertTrue(waitUntil { a.viewModel.collectState.value is UiState.Success })
        bookmark.performClick()
        assertTrue(waitUntil { bodies("api/collections/toggle").size == 2 })
        assertTrue(bodies("api/collections/toggle")[1].contains("\"is_collect\":false"))
        assertEquals(R.drawable.m1, shadowOf(a.btnBookmark.drawable).createdFromResId)
    }

    @Test
    fun j17_shareWithoutWeChatToasts() {
        becomeMember(signIn())
        val a = open(301).get()
        // Robolectric's package manager lists no other installed apps, so the click on W ends with
        // the toast R.string.I.
        a.findViewById<View>(R.id.W).performClick()
        assertEquals(a.getString(R.string.I), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun j18_readingQuizMarksRightAndWrong() {
        becomeMember(signIn())
        val a = open(101).get()
        // The quiz section turns visible after the article loads, so the test waits for it.
        assertTrue(waitUntil { a.quizSection.visibility == View.VISIBLE })
        val quiz = a.findViewById<LinearLayout>(R.id.a3)
        assertTrue(visibleTexts(quiz).containsAll(listOf("Where is the library?", "Books about wild animals")))
        // One RadioGroup g3 per child of a3, in the order the questions are shown.
        val options = (0 until quiz.childCount).map { quiz.getChildAt(it).findViewById<RadioGroup>(R.id.g3) }
        // the questions come in order 12, 11 (their orderIndex): 12 answered wrong, 11 right
        options[0].getChildAt(0).performClick()
        options[1].getChildAt(0).performClick()
        a.findViewById<View>(R.id.Z).performClick()
        // Z disappears once the posted answers have been handled.
        assertTrue(waitUntil { a.findViewById<View>(R.id.Z).visibility == View.GONE })
        // single fails unless exactly one answers post was made.
        val sent = JsonParser.parseString(bodies("api/reading/answers").single()).asJsonObject
        assertTrue(sent.get("session_id").asString.isNotEmpty())
        // Pairs follow the shown order, question 12 then 11, each with its first option (121 and
        // 111).
        assertEquals(listOf(12 to 121, 11 to 111), sent.getAsJsonArray("answers").map { it.asJsonObject.let { o -> o.get("question_id").asInt to o.get("option_id").asInt } })
        // getColor returns the ColorStateList set on the GradientDrawable; its default color is
        // the option's fill.
        fun fill(v: View) = (v.background as GradientDrawable).color!!.defaultColor
        assertEquals(0x1AFF6B5A, fill(options[0].getChildAt(0)))
        // An unpicked option has fill 0, while the picked wrong and picked right options each
        // carry their own fill value.
        assertEquals(0, fill(options[0].getChildAt(1)))
        assertEquals(0x1A4CAF50, fill(options[1].getChildAt(0)))
    }

    @Test
    fun j19_vocabularyBallCountsTheBookAndOpensTheSummary() {
        becomeMember(signIn())
        // The book gets entry 3 for article 101 before the screen opens, so the ball's count comes
        // from the server, not from a tap.
        runBlocking(Dispatchers.IO) { Net.api.addVocabulary(AddVocabularyEntry(3, 101, "", "")) }
        val a = open(101).get()
        assertTrue(waitUntil { a.floatingBall.visibility == View.VISIBLE && ballText(a.floatingBall) == "1" })
        a.floatingBall.performClick()
        // nextStartedActivity takes the intent the click started off the queue.
        val next = shadowOf(a).nextStartedActivity
        assertEquals(VocabularySummaryActivity::class.java.name, next.component!!.className)
        // Default 0, so a missing extra fails the check.
        assertEquals(101, next.getIntExtra("article_id", 0))
    }

    @Test
    fun errors_wordNotFoundAndQuizWithoutAnswer() {
        becomeMember(signIn())
        val a = open(101).get()
        // That paragraph's first word has no dictionary entry on the server, so the tap ends in a
        // not-found toast and no sheet.
        touch(paragraph(a, "Tom lives"), "Tom")
        assertTrue(waitUntil { lastToast() == "未找到单词: Tom" })
        assertNull(vocabularySheet(a))
        a.findViewById<View>(R.id.Z).performClick()
        // A click on Z with no option picked shows R.string.D and posts no answers.
        assertEquals(a.getString(R.string.D), lastToast())
        assertTrue(server.requests("api/reading/answers").isEmpty())
    }

    @Test
    fun j33_nonMemberSeesFirstParagraphAndOverlayMemberSeesWhole() {
        // No becomeMember here, so the article opens for a non-member.
        val phone = signIn()
        val c = open(201)
        val a = c.get()
        assertFalse(a.isMember)
        // Only the first English paragraph is laid out for a non-member.
        assertEquals(1, english(a).size)
        assertFalse(visibleTexts(a).any { it.contains("Try to go to bed at the same time every day.") })
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.f2).visibility)
        assertTrue(visibleTexts(a).contains(a.getString(R.string.reading_unlock)))
        assertFalse(a.floatingBall.visibility == View.VISIBLE)
        // Each nextStartedActivity consumes its intent, so the second check sees the intent from
        // the click on b0, the view that showed Chinese lines for a member in j13.
        a.findViewById<View>(R.id.c0).performClick()
        assertEquals(MembershipActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        a.findViewById<View>(R.id.b0).performClick()
        assertEquals(MembershipActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertFalse(visibleTexts(a).contains("我们为什么要睡觉"))

        // Paid with the same phone, so lastOrderId finds this user's order.
        becomeMember(phone)
        c.pause().resume()
        // After pause and resume the same activity a sees the membership and lays out both
        // paragraphs; the wait covers the new status request.
        assertTrue(waitUntil { a.isMember && english(a).size == 2 })
        assertEquals(View.GONE, a.findViewById<View>(R.id.f2).visibility)
        assertTrue(visibleTexts(a).any { it.contains("Try to go to bed at the same time every day.") })
    }
}
