package com.java.myapplication.ui.pages

/**
 * Numeric cell parser; any null comes straight from nbaNum.
 */
internal object NbaTeamSpecs3 : (String) -> Double? {
    override fun invoke(it: String): Double? = nbaNum(it)
}
