package com.java.myapplication.ui.player

/** Normalized 0..1 rect of the video content; hasPadding when any edge is inset past 6%. */
data class ContentBox(val left: Float, val top: Float, val right: Float, val bottom: Float) {
  /**
   * Floored at 0.001 so dividing by it stays finite; left 0.5, right 0.4 gives 0.001.
   */
  val width: Float get() = (right - left).coerceAtLeast(0.001f)
  val height: Float get() = (bottom - top).coerceAtLeast(0.001f)
  val centerX: Float get() = (left + right) / 2f
  val centerY: Float get() = (top + bottom) / 2f

  val hasPadding: Boolean get() = left > 0.06f || top > 0.06f || right < 0.94f || bottom < 0.94f
}
