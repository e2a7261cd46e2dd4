/*
 * Clears the stored sticker bubble URL whenever the user presses on the element this handler is
 * attached to.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import com.java.myapplication.data.HupuPrefs

/** 每次按下时关闭贴纸泡泡。 */
private val StickerBubbleTapHandler = PointerInputEventHandler {
    awaitEachGesture {
        // Clearing happens on the first down of each gesture; awaitEachGesture then waits for all
        // pointers to lift before the next one.
        awaitFirstDown()
        HupuPrefs.setStickerBubbleUrl(null)
    }
}
