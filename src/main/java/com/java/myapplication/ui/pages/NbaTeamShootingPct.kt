/*
 * Wraps nbaShootingPct as a (String) -> Double? function object that can be passed as a value.
 */
package com.java.myapplication.ui.pages

internal object NbaTeamShootingPct : (String) -> Double? {
    override fun invoke(value: String): Double? = nbaShootingPct(value)
}
