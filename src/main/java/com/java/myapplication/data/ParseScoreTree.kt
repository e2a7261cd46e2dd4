/*
 * Delegates the JSON string to HupuMatchParser.parseScoreTree and returns its HupuScoreTree.
 */
package com.java.myapplication.data

internal fun parseScoreTree(json: String): HupuScoreTree =
    HupuMatchParser.parseScoreTree(json)
