/*
 * A suspend function object that jumps the given Animatable straight to 1f without animating,
 * using snapTo; the CoroutineScope argument is not used.
 */
package com.java.myapplication.ui.pages

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope

/** 把 progress 复位为 1。*/
internal class ProgressSnapper(
    private val progress: Animatable<Float, AnimationVector1D>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        progress.snapTo(1f)
    }
}
