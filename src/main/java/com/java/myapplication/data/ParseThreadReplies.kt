/*
 * Sends HTML to HupuParser.parseThreadDetail and returns a whole HupuThreadDetail, not a
 * replies-only type.
 */
package com.java.myapplication.data

internal fun parseThreadReplies(html: String): HupuThreadDetail =
    HupuParser.parseThreadDetail(html)
