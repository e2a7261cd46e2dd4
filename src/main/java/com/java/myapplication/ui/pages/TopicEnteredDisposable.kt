/*
 * Disposal handler that, if the entered flag is set, clears it and exits the secondary page.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.java.myapplication.ui.components.SecondaryPage

private class TopicEnteredDisposable(
  private val topicEntered: MutableState<Boolean>
) : DisposableEffectResult {
  override fun dispose() {
    // The check keeps exit from running when nothing was entered.
    if (topicEntered.value) {
      topicEntered.value = false
      SecondaryPage.exit()
    }
  }
}
