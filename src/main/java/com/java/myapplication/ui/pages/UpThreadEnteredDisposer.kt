/*
 * Cleanup step for a DisposableEffect: on dispose, a set upThreadEntered flag is cleared and
 * SecondaryPage.exit is called.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.java.myapplication.ui.components.SecondaryPage

internal class UpThreadEnteredDisposer(
                private val upThreadEntered: MutableState<Boolean>,
            ) : DisposableEffectResult {
                override fun dispose() {
                    // The flag is cleared before exit, so a repeated dispose finds it false and
                    // skips exit.
                    if (upThreadEntered.value) {
                        upThreadEntered.value = false
                        SecondaryPage.exit()
                    }
                }
            }
