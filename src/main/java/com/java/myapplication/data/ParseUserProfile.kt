/*
 * Delegates the HTML string to HupuParser.parseUserProfile, returning its HupuUserProfile.
 */
package com.java.myapplication.data

internal fun parseUserProfile(html: String): HupuUserProfile =
    HupuParser.parseUserProfile(html)
