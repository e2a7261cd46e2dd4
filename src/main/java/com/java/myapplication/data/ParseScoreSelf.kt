/*
 * Hands the JSON text straight to HupuMatchParser.parseSelfDetail, returning its HupuSelfDetail.
 */
package com.java.myapplication.data

internal fun parseScoreSelf(json: String): HupuSelfDetail =
    HupuMatchParser.parseSelfDetail(json)
