/*
 * Immutable value pairing a group's identifiers and name with its optional logo and child count.
 */
package com.java.myapplication.data

data class HupuScoreGroup(
    val groupId: Long,
    val name: String,
    val logo: String?,
    val rootNodeId: Long,
    val childCount: Int
)
