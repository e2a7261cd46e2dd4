/*
 * Hands HTML to HupuParser.parseThreadDetail, the parser shared with the Cached and Replies
 * variants.
 */
package com.java.myapplication.data

internal fun parseThreadDetailAtPid(html: String): HupuThreadDetail =
    HupuParser.parseThreadDetail(html)
