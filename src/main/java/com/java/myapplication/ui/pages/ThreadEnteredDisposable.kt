/*
 * Closes the secondary page when a composition that entered a thread leaves, and clears the
 * entered flag.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.java.myapplication.ui.components.SecondaryPage

internal class ThreadEnteredDisposable(private val threadEntered: MutableState<Boolean>) : DisposableEffectResult {
  override fun dispose() {
    // Clearing the flag first makes a second dispose a no-op, so SecondaryPage.exit runs at most
    // once per entry.
    if (feedContentThreadEntered(threadEntered)) {
      setFeedContentThreadEntered(threadEntered, false)
      SecondaryPage.exit()
    }
  }
}
