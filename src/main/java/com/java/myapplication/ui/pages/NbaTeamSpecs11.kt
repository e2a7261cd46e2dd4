package com.java.myapplication.ui.pages

/**
 * Cell-to-number parser; adds nothing beyond the call to nbaNum.
 */
internal object NbaTeamSpecs11 : (String) -> Double? {
    override fun invoke(it: String): Double? = nbaNum(it)
}
