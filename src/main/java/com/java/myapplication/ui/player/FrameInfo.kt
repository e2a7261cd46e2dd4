package com.java.myapplication.ui.player

/**
 * Holds an optional content box together with an aspect value.
 */
data class FrameInfo(val box: ContentBox?, val aspect: Float)
