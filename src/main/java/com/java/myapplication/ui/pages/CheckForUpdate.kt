/*
 * Checks for an update against the installed version code, waits out a 700 ms minimum, then stores
 * available update info or shows a toast, and clears the checking flag.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState

import com.java.myapplication.BuildConfig
import com.java.myapplication.data.HupuUpdate
import com.java.myapplication.data.HupuUpdateInfo
import com.java.myapplication.data.HupuUpdateResult
import com.java.myapplication.ui.components.HuzaiToast

import kotlinx.coroutines.delay

internal suspend fun checkForUpdate(
    updateInfo: MutableState<HupuUpdateInfo?>,
    updateChecking: MutableState<Boolean>,
) {
    val start = System.currentTimeMillis()
    val result = HupuUpdate.check(BuildConfig.VERSION_CODE)
    // For example, a 250 ms check waits another 450 ms, and a check over 700 ms adds no delay.
    val elapsed = System.currentTimeMillis() - start
    // Keep the checking state visible for at least 700 ms.
    if (elapsed < 700L) delay(700L - elapsed)
    when (result) {
        is HupuUpdateResult.Available -> updateInfo.value = result.info
        HupuUpdateResult.Latest -> HuzaiToast.show("当前已是最新版本 v1.205")
        HupuUpdateResult.Failed -> HuzaiToast.show("检查更新失败，请稍后重试")
    }
    // Every result branch reaches this line, so a failed check also ends the checking state.
    updateChecking.value = false
}
