/*
 * Passes the HTML unchanged to HupuParser.parseTopicPage and returns its HupuTopicPage.
 */
package com.java.myapplication.data

internal fun parseTopicPage(html: String): HupuTopicPage =
    HupuParser.parseTopicPage(html)
