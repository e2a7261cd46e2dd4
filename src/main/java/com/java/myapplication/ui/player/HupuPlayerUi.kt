package com.java.myapplication.ui.player

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Observable playback state. */
class HupuPlayerUi {
  var playing by mutableStateOf(false)
  var buffering by mutableStateOf(false)
  var ended by mutableStateOf(false)
  /**
   * Times are in milliseconds and all start at 0.
   */
  var positionMs by mutableLongStateOf(0L)
  var durationMs by mutableLongStateOf(0L)
  var bufferedMs by mutableLongStateOf(0L)
  var speed by mutableFloatStateOf(1f)
  /**
   * Null until set, while the other fields start with concrete defaults.
   */
  var videoAspect by mutableStateOf<Float?>(null)
}
