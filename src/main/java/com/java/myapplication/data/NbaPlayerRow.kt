/*
 * One player line: name, position and stat values kept as strings.
 */
package com.java.myapplication.data

data class NbaPlayerRow(val name: String, val pos: String, val values: List<String>)
