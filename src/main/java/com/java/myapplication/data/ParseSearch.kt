/*
 * Passes the HTML string to HupuParser.parseSearchPage, returning the HupuSearchPage it builds.
 */
package com.java.myapplication.data

internal fun parseSearch(html: String): HupuSearchPage =
    HupuParser.parseSearchPage(html)
