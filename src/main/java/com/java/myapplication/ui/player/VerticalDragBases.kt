/*
 * Values captured at the start of one vertical drag.
 */
package com.java.myapplication.ui.player

/** 一次竖拖的基准 */
class VerticalDragBases {
    var startVolume = 0
    var volumeMax = 15
    var brightnessOriginal: Float? = null
    var startBrightness = 0.5f
}
