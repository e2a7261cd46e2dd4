package com.java.myapplication

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import com.java.myapplication.data.HupuAccount
import com.java.myapplication.data.HupuPrefs
import com.java.myapplication.stubs.ForumStandIn
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment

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
