/*
 * Wraps the compose rule's statement in one that first registers ComponentActivity with
 * Robolectric's shadow package manager, so the registration runs inside the test, ahead of
 * everything the compose rule does in its own statement.
 */
package com.java.myapplication.ui

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** createAndroidComposeRule<ComponentActivity>() with ComponentActivity made known to Robolectric first (the app's manifest doesn't list it). */
class ActivityComposeRule : TestRule {
    val compose = createAndroidComposeRule<ComponentActivity>()

    override fun apply(base: Statement, description: Description): Statement {
        // The compose rule is applied to the test body first; the returned statement then puts the
        // registration in front of it.
        val inner = compose.apply(base, description)
        return object : Statement() {
            override fun evaluate() {
                val app = RuntimeEnvironment.getApplication()
                // addActivityIfNotPresent leaves an existing entry alone, so running it for every
                // test does no harm.
                shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
                inner.evaluate()
            }
        }
    }
}
