/*
 * Holds one scored round: its id, name, count of people scoring, and its player items.
 */
package com.java.myapplication.data

data class HupuScoreRound(
    val bizId: String,
    val name: String,
    val scorePersonCount: Long,
    val players: List<HupuScoreItem>,
)
