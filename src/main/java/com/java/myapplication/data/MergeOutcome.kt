/*
 * Pairs a merged list of T with counts of items added and dropped.
 */
package com.java.myapplication.data

data class MergeOutcome<T>(
    val list: List<T>,
    val added: Int,
    val dropped: Int
)
