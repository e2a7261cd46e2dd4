/*
 * Immutable notice record; extra defaults to an empty string when not supplied.
 */
package com.java.myapplication.ui.pages

data class HupuNotice(
    val kind: Int,
    val user: String,
    val avatar: String?,
    val content: String,
    val threadTitle: String,
    val tid: String,
    val pid: String,
    val timeText: String,
    val extra: String = "",
)
