/*
 * Keeps playback state in Compose snapshot state, so composables that read these properties
 * recompose when they change. The update methods assign the same properties as the delegated
 * setters, so both write paths end in the same observable state.
 */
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
   * Long state holders keep position, duration and buffered time as primitives instead of boxed
   * values.
   */
  var positionMs by mutableLongStateOf(0L)
  var durationMs by mutableLongStateOf(0L)
  var bufferedMs by mutableLongStateOf(0L)
  /**
   * Starts at 1f, normal speed.
   */
  var speed by mutableFloatStateOf(1f)
  /**
   * Starts as null until an aspect is set, and it can be reset to null.
   */
  var videoAspect by mutableStateOf<Float?>(null)

  // PlayerUiListener 调用的写入方法（属性自带的 JVM setter 已占用 setX 这些名字）
  @JvmName("updatePlaying") fun setPlaying(value: Boolean) { playing = value }
  @JvmName("updateBuffering") fun setBuffering(value: Boolean) { buffering = value }
  @JvmName("updateEnded") fun setEnded(value: Boolean) { ended = value }
  @JvmName("updateDurationMs") fun setDurationMs(value: Long) { durationMs = value }
  @JvmName("updateSpeed") fun setSpeed(value: Float) { speed = value }
  @JvmName("updateVideoAspect") fun setVideoAspect(value: Float?) { videoAspect = value }
}
