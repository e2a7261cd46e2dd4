/*
 * Delegates HTML to HupuParser.parseThreadDetail, the same call parseThreadDetailAtPid makes.
 */
package com.java.myapplication.data

internal fun parseThreadDetailCached(html: String): HupuThreadDetail =
    HupuParser.parseThreadDetail(html)
