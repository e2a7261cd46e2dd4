/*
 * Passes the JSON text unchanged to HupuMatchParser.parseSubGroups and returns its list.
 */
package com.java.myapplication.data

internal fun parseScoreGroups(json: String): List<HupuScoreGroup> =
    HupuMatchParser.parseSubGroups(json)
