package com.java.myapplication.ui.pages

/**
 * Shooting percentage parser as a value; delegates wholly to nbaShootingPct.
 */
internal object NbaTeamSpecs6 : (String) -> Double? {
    override fun invoke(it: String): Double? = nbaShootingPct(it)
}
