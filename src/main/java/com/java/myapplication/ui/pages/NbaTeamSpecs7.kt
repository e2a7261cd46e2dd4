package com.java.myapplication.ui.pages

/**
 * Percentage text formatter; passes the cell unchanged to nbaPctDisplay.
 */
internal object NbaTeamSpecs7 : (String) -> String {
    override fun invoke(it: String): String = nbaPctDisplay(it)
}
