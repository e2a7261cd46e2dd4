package com.java.myapplication

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import com.java.myapplication.data.HupuAccount
import com.java.myapplication.data.HupuPrefs
import com.java.myapplication.stubs.ForumStandIn
import com.java.myapplication.stubs.ScoreComment
import com.java.myapplication.stubs.ScoreNode
import androidx.test.ext.junit.rules.ActivityScenarioRule
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/**
 * The forum's stand-in for one test: started and named in HupuAccount.SERVER_PROPERTY, the account and
 * prefs set up on the app ([initApp]: under Robolectric) and [setUp] run on it before the test; cleared and
 * stopped after it.
 */
class StandInRule(private val initApp: Boolean = true, private val setUp: ForumStandIn.() -> Unit = {}) : ExternalResource() {
    val forum = ForumStandIn()

    override fun before() {
        System.setProperty(HupuAccount.SERVER_PROPERTY, forum.start())
        if (initApp) RuntimeEnvironment.getApplication().let { HupuAccount.init(it); HupuPrefs.init(it) }
        forum.setUp()
    }

    override fun after() {
        System.clearProperty(HupuAccount.SERVER_PROPERTY)
        forum.stop()
    }
}

/** Waits until [text] shows on screen, [count] times or more. */
fun ComposeTestRule.waitText(text: String, substring: Boolean = false, timeoutMs: Long = 30_000, count: Int = 1) =
    waitUntil(timeoutMs) { onAllNodesWithText(text, substring).fetchSemanticsNodes().size >= count }

/** Presses back, as the system's back key does. */
fun <A : ComponentActivity> AndroidComposeTestRule<ActivityScenarioRule<A>, A>.back() =
    activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

/** The score tree both score tests seed: match m1 with its rounds r1 (Faker, Chovy) and r2 (team 501 with Keria). */
fun ForumStandIn.seedScoreTree() {
    scoreNodes += listOf(
        ScoreNode("lol_match", "m1", "T1 vs GEN"),
        ScoreNode("lol_round", "r1", "第一局", parent = "m1"), ScoreNode("lol_round", "r2", "第二局", parent = "m1"),
        ScoreNode("player", "faker", "Faker", parent = "r1", desc = "中单"), ScoreNode("player", "chovy", "Chovy", parent = "r1"),
        ScoreNode("team", "501", "T1战队", parent = "r2"), ScoreNode("player", "keria", "Keria", parent = "501"),
    )
}

/** A comment of [puid] on Faker; a reply to [parent] when given. */
fun ForumStandIn.commentOnFaker(puid: String, content: String, parent: String = "") =
    ScoreComment(newId(), "player", "faker", puid, content, parent).also { scoreComments[it.id] = it }

/** A solid [rgb] picture, [w]×[h] PNG, served at [path] (its address's path). */
fun ForumStandIn.putImage(path: String, rgb: Int, w: Int = 120, h: Int = 120) {
    val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB).apply { setRGB(0, 0, w, h, IntArray(w * h) { rgb }, 0, w) }
    images[path] = ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
}
