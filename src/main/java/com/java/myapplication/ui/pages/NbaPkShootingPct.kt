package com.java.myapplication.ui.pages

/**
 * Uses nbaShootingPct, not nbaNum, unlike NbaPkNum.
 */
object NbaPkShootingPct : (String) -> Double? {
    override fun invoke(value: String): Double? =
        nbaShootingPct(value)
}
