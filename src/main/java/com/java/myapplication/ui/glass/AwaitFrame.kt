/*
 * Calls the kotlinx coroutines Android awaitFrame and drops the frame timestamp it returns.
 */
package com.java.myapplication.ui.glass

import kotlinx.coroutines.android.awaitFrame as awaitAndroidFrame

/** 挂起直到下一帧 */
suspend fun awaitFrame() {
    awaitAndroidFrame()
}
