/*
 * Same plain delegation to nbaNum as NbaKingNum, kept as its own singleton function value.
 */
package com.java.myapplication.ui.pages

object NbaPkNum : (String) -> Double? {
    override fun invoke(value: String): Double? =
        nbaNum(value)
}
