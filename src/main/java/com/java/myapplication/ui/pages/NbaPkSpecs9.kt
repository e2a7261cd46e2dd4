package com.java.myapplication.ui.pages

/**
 * Uses nbaShootingPct, not nbaNum, unlike NbaPkSpecs1 through NbaPkSpecs6.
 */
object NbaPkSpecs9 : (String) -> Double? {
    override fun invoke(value: String): Double? =
        nbaShootingPct(value)
}
