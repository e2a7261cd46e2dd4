/*
 * Holds one match side: id, name, nullable logo and score texts.
 */
package com.java.myapplication.data

data class HupuMatchTeam(
    val memberId: String,
    val name: String,
    val logo: String?,
    val baseScore: String,
    val extraScore: String?,
    val bigScore: String?
)
