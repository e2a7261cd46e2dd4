/*
 * Deletes a thread; a null result means success, so it toasts, waits 500 ms and calls onBack,
 * while an error string is only toasted.
 */
package com.java.myapplication.ui.pages

import com.java.myapplication.data.HupuPostApi
import com.java.myapplication.ui.components.HuzaiToast
import kotlinx.coroutines.delay

internal suspend fun deleteThreadAndGoBack(tid: String, onBack: () -> Unit) {
    when (val err = HupuPostApi.deleteThread(tid)) {
        null -> { HuzaiToast.show("已删除") ; delay(500); onBack() }
        else -> HuzaiToast.show(err)
    }
}
