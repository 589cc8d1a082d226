/*
 * Plays the quiz stops of the sample tour. Image and text quizzes are answered by tapping, the
 * flash colour of each tap is checked, and the answer screen is reached through the intent the
 * quiz starts. Other cases open the answer screen directly to check its message, score, chaining,
 * links and skipping, and one case destroys it while its audio download is held back. The tap
 * helper links these steps: it clicks, reads the overlay, moves the main looper past the flash and
 * returns the victory flag of the started answer, or null when the quiz stays open.
 */
package com.aldenor.orpheodroidui

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.text.Spannable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager
import com.aldenor.orpheodroidmodel.tourml.AssetRef
import com.aldenor.orpheodroidui.scenarios.ScenarioManager
import com.aldenor.orpheodroidui.stop.StopActivity
import com.aldenor.orpheodroidui.stop.StopFactory
import com.aldenor.orpheodroidui.stop.html.StopHtmlFragment
import com.aldenor.orpheodroidui.stop.quizz.StopQuizzAnswerFragment
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ThreadPoolExecutor

class QuizTest : AppTest() {
    /**
     * The type name passed to openStop to reach the answer screen, and the type each quiz is
     * expected to start.
     */
    private val answerType = "StopQuizzAnswerFragment"

    /** Taps the answer, lets its flash run, and gives what it opened: the answer screen's victory, or null. */
    private fun tap(quiz: StopActivity, answer: View, flash: Int): Boolean? {
        answer.performClick()
        // The flash overlay is taken as the last child of the answer's parent, so it must be added
        // on top by the click.
        val overlay = (answer.parent as ViewGroup).let { it.getChildAt(it.childCount - 1) }
        assertEquals(flash, (overlay.background as ColorDrawable).color)
        // Moves the paused main looper's clock forward by 1300 ms, so the posts delayed for the
        // flash run without any real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300))
        val opened = nextStarted(quiz) ?: return null
        assertEquals(answerType, opened.getStringExtra(StopActivity.EXTRA_STOP_TYPE))
        assertTrue(quiz.isFinishing)
        // With true as the default, a missing extra counts as a victory.
        return opened.getBooleanExtra(StopQuizzAnswerFragment.EXTRA_VICTORY, true)
    }

    /**
     * The flash colours expected for a right and a wrong tap, compared as ARGB ints.
     */
    private val right = 0xFF4CAF50.toInt()
    private val wrong = 0xFFF44336.toInt()

    @Test
    fun theImageQuizOpensTheVictoryOrTheDefeat() {
        loadTour()
        val quiz = openStop("quiz-images")
        assertEquals(View.GONE, quiz.findViewById<View>(R.id.stop_quizz_images_layout_image4).visibility)
        // The images load off the main thread, so the test waits until the third image's progress
        // bar is GONE before tapping.
        waitFor { quiz.findViewById<View>(R.id.stop_quizz_images_pg3).visibility == View.GONE }
        // image2 is the right answer and image1 a wrong one; a new screen is opened for the second
        // try because the first finished when it opened the answer.
        assertEquals(true, tap(quiz, quiz.findViewById(R.id.stop_quizz_images_image2), right))
        val again = openStop("quiz-images")
        assertEquals(false, tap(again, again.findViewById(R.id.stop_quizz_images_image1), wrong))
    }

    @Test
    fun theTextQuizNeedsEveryRightProposition() {
        loadTour()
        // Both propositions modes must behave the same.
        for (mode in listOf("grid", "list")) {
            setProperty("quiz-texts", "quizz_propositions_mode", mode)
            val quiz = openStop("quiz-texts")
            val propositions = quiz.findViewById<RecyclerView>(R.id.stop_quizz_texts_recycler_propositions)
            // The propositions bind asynchronously, so the test waits for four rows; their tags
            // "1" to "4" identify them.
            waitFor { propositions.childCount == 4 }
            val proposition = { index: String -> propositions.findViewWithTag<View>(index) }
            // A first right proposition opens nothing and returns null; the second, "3", opens the
            // victory, so this quiz needs both 1 and 3.
            assertNull(tap(quiz, proposition("1"), right))
            assertEquals(true, tap(quiz, proposition("3"), right))
        }
        // With a lose text set, a wrong proposition after a right one opens the answer screen as a
        // defeat.
        setProperty("quiz-texts", "quizz_lose_text", "Listen again.")
        val quiz = openStop("quiz-texts")
        val propositions = quiz.findViewById<RecyclerView>(R.id.stop_quizz_texts_recycler_propositions)
        waitFor { propositions.childCount == 4 }
        assertNull(tap(quiz, propositions.findViewWithTag("1"), right))
        assertEquals(false, tap(quiz, propositions.findViewWithTag("2"), wrong))
    }

    @Test
    fun aTextQuizWithoutPropositionsShowsNone() {
        loadTour()
        (1..4).forEach { setProperty("quiz-texts", "quizz_proposition_text_$it", null) }
        stop("quiz-texts").assetRefList.removeIf { it.usage.startsWith("quizz_proposition_image") }
        val quiz = openStop("quiz-texts")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, quiz.findViewById<RecyclerView>(R.id.stop_quizz_texts_recycler_propositions).childCount)
    }

    @Test
    fun theAnswerCountsItsPointsAndChains() {
        val tour = loadTour()
        val victory = openStop("quiz-images", answerType)
        assertEquals("Right!", victory.findViewById<TextView>(R.id.stop_quizz_answer_message).text.toString())
        assertEquals(10, ScenarioManager.getScore(app, tour))
        assertEquals("10", victory.findViewById<TextView>(R.id.action_bar_score).text.toString())
        val next = victory.findViewById<TextView>(R.id.stop_chaining_next)
        assertEquals("Listen", next.text.toString())
        next.performClick()
        // The chaining banner of the answer leads to quiz-texts.
        assertEquals("quiz-texts", nextStarted(victory)!!.getStringExtra(StopFactory.ARG_STOP_ID))
        openStop("quiz-images", answerType) { putExtra(StopQuizzAnswerFragment.EXTRA_VICTORY, false) }
        assertEquals(9, ScenarioManager.getScore(app, tour))
        setProperty("quiz-images", "quizz_answer_points", "ten")
        openStop("quiz-images", answerType)
        assertEquals(9, ScenarioManager.getScore(app, tour))
    }

    @Test
    fun anAnswerWithoutTextSkipsToItsNextStop() {
        loadTour()
        // The quiz-texts answer has no answer text, so its screen finishes at once and starts the
        // next stop, survey.
        val answer = openStop("quiz-texts", answerType)
        assertTrue(answer.isFinishing)
        assertEquals("survey", nextStarted(answer)!!.getStringExtra(StopFactory.ARG_STOP_ID))
    }

    @Test
    fun aLinkOfTheAnswerOpensInTheHtmlStop() {
        loadTour()
        // null keeps the sample's own answer text; the second text replaces it with an anchor. The
        // ACTION_UP at (1, 1) lands at the start of the text, so in both texts a link must come
        // first.
        for (link in listOf(null, "<a href='http://localhost:8765/sample/pages/painting.html'>This page</a> tells more, as does mail@localhost.org.")) {
            link?.let { setProperty("quiz-images", "quizz_answer_text", it) }
            val answer = openStop("quiz-images", answerType)
            val text = answer.findViewById<TextView>(R.id.stop_quizz_answer_text)
            assertFalse(answer.isFinishing)
            text.movementMethod.onTouchEvent(text, text.text as Spannable, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
            val page = nextStarted(answer)!!
            // The link opens inside the app as a "Poi HTML" stop, with the address in ARG_URL.
            assertEquals("Poi HTML", page.getStringExtra(StopActivity.EXTRA_STOP_TYPE))
            assertEquals("http://localhost:8765/sample/pages/painting.html", page.getStringExtra(StopHtmlFragment.ARG_URL))
        }
    }

    @Test
    fun leavingTheAnswerBeforeItsAudioArrivesDoesNotCrash() {
        loadTour()
        // Adds an audio ref with the usage quizz_answer_audio, which the answer screen will
        // download.
        stop("quiz-images").assetRefList.add(Gson().fromJson("{\"id\":\"tune\",\"usage\":\"quizz_answer_audio\"}", AssetRef::class.java))
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // An exception thrown on a worker thread does not fail the test by itself, so a default
        // handler collects such exceptions for the final check; the finally block restores the
        // previous handler.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            val downloads = DownloadManager.getInstance().executor as ThreadPoolExecutor
            val gate = CountDownLatch(1)
            // Two tasks that wait on the gate take workers of the download pool before the answer
            // screen asks for its audio. The gate opens only after destroy, so the remaining work
            // runs for a screen that is already gone.
            repeat(2) { downloads.execute { gate.await() } }
            Robolectric.buildActivity(StopActivity::class.java, StopFactory.stopActivityIntent(app, stop("quiz-images"), answerType)).setup().destroy()
            gate.countDown()
            // Once completedTaskCount reaches taskCount, every task queued on the pool, including
            // the audio download, has run.
            waitFor { downloads.completedTaskCount == downloads.taskCount }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        assertEquals(listOf<Throwable>(), crashes)
    }
}
