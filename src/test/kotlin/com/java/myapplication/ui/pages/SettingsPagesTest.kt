/*
 * Robolectric UI tests for the settings-type pages. Each test composes one page, sometimes beside
 * a feed or a user profile, and drives it with Compose test actions. It then checks both the
 * screen and what HupuPrefs, HupuBlacklist, HupuCrashLog or HuzaiToast now hold. The forum field
 * answers the network calls that the profile page and the update check make, and a test may change
 * its data between steps. Sign-in and crash-log settings are reached through shared objects rather
 * than per-test instances, so tearDown signs out and the crash-log tests switch logging off again.
 */
package com.java.myapplication.ui.pages

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.java.myapplication.MainActivity
import com.java.myapplication.StandInRule
import com.java.myapplication.data.HupuAccount
import com.java.myapplication.data.HupuBlacklist
import com.java.myapplication.data.HupuCrashLog
import com.java.myapplication.data.HupuPrefs
import com.java.myapplication.data.HupuScoreComment
import com.java.myapplication.data.HupuThread
import com.java.myapplication.data.HupuThreadDetail
import com.java.myapplication.stubs.ForumStandIn
import com.java.myapplication.ui.ActivityComposeRule
import com.java.myapplication.ui.components.FeedList
import com.java.myapplication.ui.components.HuzaiToast
import com.java.myapplication.waitText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsPagesTest {
    @get:Rule val rule = ActivityComposeRule()
    /**
     * A getter rather than a stored copy, so each use reads rule.compose when it runs instead of
     * when the class is constructed.
     */
    private val compose get() = rule.compose
    @get:Rule val standIn = StandInRule()
    /**
     * Read once when the class is built; the tests use it to create accounts and to set
     * latestRelease for the update check.
     */
    private val forum = standIn.forum
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Gives crashLogIsSavedToThePickedFile a real file to receive the saved log; JUnit deletes the
     * folder after each test.
     */
    @get:Rule val tmp = TemporaryFolder()

    @After
    fun tearDown() {
        // JUnit runs this after every test, failed ones included, so the session
        // blacklistedUsersCommentIsHiddenUntilRemoved saves for alice does not reach the next
        // test.
        signOut()
    }

    @Test
    fun titleKeywordHidesThreadFromFeed() {
        // The feed and the filter page share one composition, so the feed rows are expected to
        // update in place once a keyword is submitted, with no reopening.
        compose.setContent {
            Box {
                FeedList(listOf(HupuThread("1", "湖人赢了"), HupuThread("2", "勇士输了")), false, false, false, {}, "feed")
                FilterBlockSettingsPage({}, {})
            }
        }
        compose.onNodeWithText("湖人赢了").assertExists()
        // Typing alone is not asserted on; the IME action on the next line is the step that
        // submits the keyword.
        compose.onNodeWithTag("kw-titles").performTextInput("湖人")
        compose.onNodeWithTag("kw-titles").performImeAction()
        // Matching is by part of the title: "湖人" hides "湖人赢了" and leaves "勇士输了", which does not
        // contain it.
        compose.onNodeWithText("湖人赢了").assertDoesNotExist()
        compose.onNodeWithText("勇士输了").assertExists()
        assertEquals(listOf("湖人"), HupuPrefs.loadFilterKeywords().titles)
    }

    @Test
    fun blacklistedUsersCommentIsHiddenUntilRemoved() {
        // alice becomes the app's user; bob only needs an account on the server, so his cookie is
        // used only to cut out his puid, e.g. "us=s1004; puid=1003" gives "1003".
        HupuAccount.saveCookies(forum.signIn("alice"))
        val bob = forum.users[forum.signIn("bob").substringAfter("puid=")]!!
        // c1 carries bob's euid and c2 an unrelated id, so once bob is blocked only c2 should
        // survive pruneScoreComments.
        val comments = listOf(HupuScoreComment("c1", userId = bob.euid, content = "垃圾"), HupuScoreComment("c2", userId = "x", content = "好"))
        // Flipping this flag swaps the profile for the blacklist page inside the single
        // setContent, keeping the same activity and prefs.
        var blacklistOpen by mutableStateOf(false)
        compose.setContent {
            if (blacklistOpen) FilterBlockSettingsPage({}, {})
            else UserProfilePage(bob.puid, mutableStateMapOf<String, HupuThreadDetail>(), mutableStateOf(false), mutableStateOf(false),
                mutableStateOf<HupuThread?>(null), mutableStateOf(false), mutableStateListOf(), {}, {})
        }
        // "+ 关注" appears only after the profile has loaded from the server, so the menu is not
        // touched before that; the limit is 15 000 ms.
        compose.waitText("+ 关注", timeoutMs = 15_000)
        compose.onNodeWithContentDescription("更多").performClick()
        compose.onNodeWithText("拉黑该用户").performClick()
        // Checked through the saved blacklist rather than the screen, right after the click, so
        // the block is expected to be stored at once.
        assertEquals(listOf("c2"), HupuBlacklist.pruneScoreComments(comments, HupuPrefs.loadBlacklist()).map { it.commentId })
        blacklistOpen = true
        // The blacklist page scrolls, so bob's row is brought into view first; onNodeWithText on
        // the next line needs exactly one "移出" node, so bob is expected to be the only blocked
        // user.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("bob"))
        compose.onNodeWithText("移出").performClick()
        // Lets the removal finish before prefs are read; pruning should then drop nothing and keep
        // c1 and c2 in their order.
        compose.waitForIdle()
        assertEquals(listOf("c1", "c2"), HupuBlacklist.pruneScoreComments(comments, HupuPrefs.loadBlacklist()).map { it.commentId })
        compose.onNodeWithText("bob").assertDoesNotExist()
    }

    @Test
    fun fontStepIsSavedAndApplied() {
        // Captured before the change, because the test needs only that the version grows, not any
        // exact value.
        val version = HupuPrefs.fontScaleVersion
        compose.setContent { DisplaySettingsPage {} }
        // A click at the track's centre is expected to select the 120% step, saved as 1.2 and
        // checked within 0.01.
        compose.onNodeWithTag("font-track").performTouchInput { click(center) }
        compose.waitForIdle()
        assertEquals(1.2f, HupuPrefs.loadFontScale(), 0.01f)
        assertTrue(HupuPrefs.fontScaleVersion > version)
        // The label must show the new step as well, so the saved value and the screen agree.
        compose.onNodeWithText("正文字号  120%").assertExists()
    }

    @Test
    fun crashLogShowsRecordedCrashAndClears() {
        HupuCrashLog.setEnabled(app, true)
        HupuCrashLog.recordPlaybackError("播放错误", "解码器崩溃")
        compose.setContent { AboutPage {} }
        compose.onNodeWithText("崩溃日志").performClick()
        // Matched by substring, because the recorded message is expected inside a longer log
        // entry.
        compose.onNodeWithText("解码器崩溃", substring = true).assertExists()
        compose.onNodeWithText("清空").performClick()
        compose.onNodeWithText("解码器崩溃", substring = true).assertDoesNotExist()
        // Once the log is cleared, the page is expected to show its empty-log text instead of the
        // old entry.
        compose.onNodeWithText("暂无崩溃日志", substring = true).assertExists()
        HupuCrashLog.setEnabled(app, false)
    }

    @Test
    fun crashLogKeepsEveryEntryAndCatchesADeathAfterABackgroundTrip() {
        HupuCrashLog.setEnabled(app, true)
        HupuCrashLog.recordPlaybackError("播放错误", "解码器崩溃")
        HupuCrashLog.recordPlaybackError("播放错误", "网络中断")
        // to the background and back; the marker is written again, so a death now is found next start
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop().restart().resume()
        // The running activity is expected to have left session.marker in filesDir.
        val marker = File(app.filesDir, "session.marker")
        assertTrue(marker.exists())
        // The marker is dated 60 000 ms back before init reads it; the log is then expected to
        // hold an 【异常终止】 entry beside both recorded errors, none of them overwritten.
        marker.setLastModified(System.currentTimeMillis() - 60_000)
        HupuCrashLog.init(app)
        val log = HupuCrashLog.readCrash()
        // The log text is the assertion message, so a failure prints what was actually read.
        assertTrue(log, "解码器崩溃" in log && "网络中断" in log && "【异常终止】" in log)
        activity.pause().stop().destroy()
        HupuCrashLog.clear()
        HupuCrashLog.setEnabled(app, false)
    }

    @Test
    fun crashLogIsSavedToThePickedFile() {
        compose.setContent { AboutPage {} }
        compose.onNodeWithText("崩溃日志").performClick()
        compose.onNodeWithText("保存日志").performClick()
        val activity = shadowOf(compose.activity)
        // Saving is expected to start an ACTION_CREATE_DOCUMENT picker for a result; the activity
        // shadow records that start, so the test can answer it below.
        val picker = activity.nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.action)
        // The picked file, its stream handed out by the resolver's shadow (closing a real file descriptor
        // fails under Robolectric on this JDK without --add-opens java.base/java.io).
        val file = tmp.newFile("log.txt")
        shadowOf(app.contentResolver).registerOutputStream(Uri.fromFile(file), file.outputStream())
        // Answers the picker as if the temp file were chosen; the page is expected to write
        // through the content resolver, which the stream registered above sends into that file.
        activity.receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        compose.waitForIdle()
        // The file must hold exactly what readForDisplay returns, and the toast must confirm the
        // save.
        assertEquals(HupuCrashLog.readForDisplay(), file.readText())
        assertEquals("日志已保存", HuzaiToast.message)
    }

    @Test
    fun manualUpdateCheckHasThreeOutcomes() {
        compose.setContent { MeHome(0, {}, {}) }
        // check() taps "检查更新" and waits for whichever comes first: a new toast, seen as a changed
        // ticket, or the "发现新版本" dialog. It returns the toast message, or null when no new toast
        // appeared, which is how the dialog outcome is told apart from the toast outcomes.
        fun check(): String? {
            val ticket = HuzaiToast.ticket
            compose.onNodeWithText("检查更新").performScrollTo().performClick()
            compose.waitUntil(15_000) { HuzaiToast.ticket != ticket || compose.onAllNodes(hasText("发现新版本")).fetchSemanticsNodes().isNotEmpty() }
            return HuzaiToast.message.takeIf { HuzaiToast.ticket != ticket }
        }
        // latestRelease is still null here, so ForumStandIn answers huzai.app with 404 and the
        // check is expected to report failure.
        assertEquals("检查更新失败，请稍后重试", check())
        // A release at 215 is expected to count as not newer than the running app, while 216 below
        // counts as newer and opens the dialog instead of a toast.
        forum.latestRelease = ForumStandIn.Release(215, false, "", "https://huzai.app/r")
        assertEquals("当前已是最新版本 v1.205", check())
        forum.latestRelease = ForumStandIn.Release(216, false, "", "https://huzai.app/r")
        assertEquals(null, check())
        compose.onNodeWithText("发现新版本").assertExists()
        // 立即更新 opens the package, or the release page when there is none; a forced update says so.
        compose.onNodeWithText("立即更新").performClick()
        assertEquals("https://huzai.app/r", shadowOf(app).nextStartedActivity.dataString)
        // This forced release gives the dialog the required-update text, and because apkUrl is now
        // set the button opens the package address rather than the release page.
        forum.latestRelease = ForumStandIn.Release(217, true, "https://huzai.app/217.apk", "https://huzai.app/r")
        assertEquals(null, check())
        compose.onNodeWithText("新版本（版本号 217）为必要更新，请升级后继续使用。").assertExists()
        compose.onNodeWithText("立即更新").performClick()
        assertEquals("https://huzai.app/217.apk", shadowOf(app).nextStartedActivity.dataString)
    }
}
