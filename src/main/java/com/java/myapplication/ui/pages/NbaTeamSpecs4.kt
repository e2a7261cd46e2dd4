package com.java.myapplication.ui.pages

/**
 * Shooting percentage parser; returns whatever nbaShootingPct yields for the cell.
 */
internal object NbaTeamSpecs4 : (String) -> Double? {
    override fun invoke(it: String): Double? = nbaShootingPct(it)
}
