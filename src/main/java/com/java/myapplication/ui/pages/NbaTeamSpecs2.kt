package com.java.myapplication.ui.pages

/**
 * Cell-to-number parser passed as a value; delegates entirely to nbaNum.
 */
internal object NbaTeamSpecs2 : (String) -> Double? {
    override fun invoke(it: String): Double? = nbaNum(it)
}
