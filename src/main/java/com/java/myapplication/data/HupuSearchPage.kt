/*
 * Holds one page of search items with its page number, total pages and count.
 */
package com.java.myapplication.data

data class HupuSearchPage(
    val items: List<HupuSearchItem>,
    val page: Int,
    val totalPages: Int,
    val count: Long = 0L,
)
