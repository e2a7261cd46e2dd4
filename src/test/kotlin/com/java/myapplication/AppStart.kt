package com.java.myapplication

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import org.junit.Rule
import org.junit.rules.RuleChain
import com.java.myapplication.stubs.ForumStandIn
import com.java.myapplication.stubs.ScheduledMatch
import com.java.myapplication.stubs.ZoneCategory
import com.java.myapplication.stubs.ZoneTopic
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The start command (README): runs the app under Robolectric against the forum's stand-in, with a
 * small forum put into the stand-in first. It launches MainActivity, prints the text on the screen
 * and saves a screenshot to app/target/app-start.png. Not a test: surefire's naming leaves it out
 * of `mvn test`; `-Dtest=AppStart` runs it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    /** The forum's stand-in starts, with its small forum, before the app does. */
    private val standIn = StandInRule { seed(this) }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(standIn).around(compose)

    @Test
    fun start() {
        compose.waitUntil(15_000) { compose.onAllNodesWithText("湖人今天赢球了吗").fetchSemanticsNodes().isNotEmpty() }
        // The thread's picture loads off the main thread after its text shows: wait until Coil holds it.
        compose.waitUntil(15_000) { coil.Coil.imageLoader(compose.activity).memoryCache?.keys.orEmpty().any { "lakers" in it.key } }
        compose.waitForIdle()
        val texts = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { texts += "[$it]" }
            node.children.forEach(::walk)
        }
        walk(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        println("---- screen ----\n" + texts.joinToString("\n") + "\n----------------")

        // The glass effects draw with RuntimeShader, which only hardware rendering supports.
        System.setProperty("robolectric.pixelCopyRenderMode", "hardware")
        val window = compose.activity.window
        val bmp = Bitmap.createBitmap(window.decorView.width, window.decorView.height, Bitmap.Config.ARGB_8888)
        var done = false
        PixelCopy.request(window, bmp, { done = true }, Handler(Looper.getMainLooper()))
        while (!done) ShadowLooper.idleMainLooper()
        val out = File("target/app-start.png")
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${out.absolutePath}")
    }
}

/** A small forum: users, two categories with topics, threads with replies, pictures, today's matches. */
internal fun seed(forum: ForumStandIn) {
    val alice = forum.signIn("alice").substringAfter("puid=")
    val bob = forum.signIn("bob").substringAfter("puid=")
    // Pictures: both avatars and the first thread's post image (the home feed's cover of that thread).
    forum.putImage("/avatar/alice.png", 0xE0603A); forum.putImage("/avatar/bob.png", 0x2E7D32); forum.putImage("/post/lakers.png", 0x552583, 320, 60)
    forum.zoneCategories += listOf(ZoneCategory("1", "篮球"), ZoneCategory("2", "足球"))
    forum.zoneTopics += listOf(
        ZoneTopic("10", "1", "NBA", desc = "NBA 讨论区"), ZoneTopic("11", "1", "CBA", desc = "CBA 讨论区"),
        ZoneTopic("20", "2", "英超", desc = "英超讨论区"), ZoneTopic("21", "2", "西甲", desc = "西甲讨论区"),
    )
    val today = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(java.util.Date())
    forum.schedule += ScheduledMatch("lol", today, "m1", "T1", "GEN", startAt = System.currentTimeMillis())
    listOf("10" to "湖人今天赢球了吗", "10" to "季后赛预测帖", "11" to "CBA 新赛季前瞻", "20" to "阿森纳本轮首发").forEachIndexed { i, (topic, title) ->
        val t = forum.addThread(title, if (i % 2 == 0) alice else bob, fid = topic, topicId = topic)
        t.content = "<p>$title —— 欢迎讨论。</p>" + if (i == 0) "<p><img src=\"https://i1.hoopchina.com.cn/post/lakers.png\"></p>" else ""
        repeat(3) { r -> forum.addReply(t.tid, if (r % 2 == 0) bob else alice, "<p>第 ${r + 1} 条回复</p>") }
    }
}
