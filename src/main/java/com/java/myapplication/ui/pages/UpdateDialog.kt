/*
 * Wraps `LiquidGlassDialog`: the text names the version code and changes wording when the update
 * is forced, the confirm action calls `onUpgrade`, and the other calls `onDismiss`.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.Composable
import com.java.myapplication.data.HupuUpdateInfo
import com.java.myapplication.ui.glass.LiquidGlassDialog
import com.kyant.backdrop.Backdrop

/** 发现新版本的对话框：「立即更新」打开下载链接，「忽略此版本」不再自动提示该版本（强制升级仍会提示）。 */
@Composable
fun UpdateDialog(
    backdrop: Backdrop,
    update: HupuUpdateInfo,
    onDismiss: () -> Unit,
    onUpgrade: () -> Unit,
) {
    LiquidGlassDialog(
        backdrop,
        "发现新版本",
        if (update.forceUpdate) "新版本（版本号 ${update.versionCode}）为必要更新，请升级后继续使用。"
        else "新版本（版本号 ${update.versionCode}）已发布，是否现在更新？",
        "立即更新",
        "忽略此版本",
        onUpgrade,
        onDismiss,
    )
}
