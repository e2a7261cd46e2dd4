/*
 * Groups the matches of one day under its day and date labels.
 */
package com.java.myapplication.data

data class HupuMatchDay(
    val dayTime: String,
    val dateBlock: String,
    val matches: List<HupuMatch>
)
