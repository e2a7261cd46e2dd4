package com.java.myapplication

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import android.view.View
import android.view.ViewGroup
import com.java.myapplication.data.HupuAccount
import com.java.myapplication.stubs.ForumStandIn
import com.java.myapplication.stubs.ZoneCategory
import com.java.myapplication.stubs.ZoneTopic
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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
    @Test
    fun start() {
        val forum = ForumStandIn()
        System.setProperty(HupuAccount.SERVER_PROPERTY, forum.start())
        seed(forum)
        println("DEBUG cats=" + kotlinx.coroutines.runBlocking { com.java.myapplication.data.HupuRepository().categories() } + " board=" + kotlinx.coroutines.runBlocking { com.java.myapplication.data.HupuRepository().board() })
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        repeat(20) { ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); Thread.sleep(50) }
        val texts = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { texts += "[$it]" }
            node.children.forEach(::walk)
        }
        fun find(v: View): ViewRootForTest? = v as? ViewRootForTest
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(activity.window.decorView)?.let { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        println("---- screen ----\n" + texts.joinToString("\n") + "\n----------------")
        val root = activity.window.decorView
        val bmp = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        val out = File("target/app-start.png")
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${out.absolutePath}")
        forum.stop()
    }

    /** A small forum: three users, two categories with topics, threads with replies. */
    private fun seed(forum: ForumStandIn) {
        val alice = forum.signIn("alice").substringAfter("puid=")
        val bob = forum.signIn("bob").substringAfter("puid=")
        forum.zoneCategories += listOf(ZoneCategory("1", "篮球"), ZoneCategory("2", "足球"))
        forum.zoneTopics += listOf(
            ZoneTopic("10", "1", "NBA", desc = "NBA 讨论区"), ZoneTopic("11", "1", "CBA", desc = "CBA 讨论区"),
            ZoneTopic("20", "2", "英超", desc = "英超讨论区"),
        )
        listOf("10" to "湖人今天赢球了吗", "10" to "季后赛预测帖", "11" to "CBA 新赛季前瞻", "20" to "阿森纳本轮首发").forEachIndexed { i, (topic, title) ->
            val t = forum.addThread(title, if (i % 2 == 0) alice else bob, fid = topic, topicId = topic)
            t.content = "<p>$title —— 欢迎讨论。</p>"
            repeat(3) { r ->
                val reply = ForumStandIn.Reply(forum.newId(), t.tid, if (r % 2 == 0) bob else alice, "<p>第 ${r + 1} 条回复</p>", "")
                forum.replies[reply.pid] = reply
            }
        }
    }
}
