package com.java.myapplication.ui.pages

/**
 * Numeric cell parser as a function value; result is nbaNum's own.
 */
internal object NbaTeamSpecs10 : (String) -> Double? {
    override fun invoke(it: String): Double? = nbaNum(it)
}
