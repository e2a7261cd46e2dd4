/*
 * Declares the two modes, SHARE and PCT, that an NBA bar can take.
 */
package com.java.myapplication.ui.pages

enum class NbaBarMode { SHARE, PCT }
