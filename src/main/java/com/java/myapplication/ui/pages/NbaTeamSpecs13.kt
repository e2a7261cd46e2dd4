package com.java.myapplication.ui.pages

/**
 * Stat cell parser passed as a value; returns nbaNum's result directly.
 */
internal object NbaTeamSpecs13 : (String) -> Double? {
    override fun invoke(it: String): Double? = nbaNum(it)
}
