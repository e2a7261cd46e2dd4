package com.java.myapplication.ui.pages

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.java.myapplication.ui.components.SecondaryPage

private class ThreadEnteredDisposable(
  private val threadEntered: MutableState<Boolean>
) : DisposableEffectResult {
  override fun dispose() {
    // Clears the flag first, so a second dispose never exits twice.
    if (threadEntered.value) {
      threadEntered.value = false
      SecondaryPage.exit()
    }
  }
}
