/*
 * Forwards the JSON text to HupuParser.parseThreadAuthor and returns its HupuAuthor.
 */
package com.java.myapplication.data

internal fun parseThreadAuthor(json: String): HupuAuthor =
    HupuParser.parseThreadAuthor(json)
