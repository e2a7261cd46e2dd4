package com.java.myapplication.ui.pages

/**
 * Numeric parser for a stat cell; delegates entirely to nbaNum.
 */
internal object NbaTeamSpecs12 : (String) -> Double? {
    override fun invoke(it: String): Double? = nbaNum(it)
}
