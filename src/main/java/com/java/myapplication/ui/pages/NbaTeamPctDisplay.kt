/*
 * Wraps nbaPctDisplay as a (String) -> String function object that can be passed as a value.
 */
package com.java.myapplication.ui.pages

internal object NbaTeamPctDisplay : (String) -> String {
    override fun invoke(value: String): String = nbaPctDisplay(value)
}
