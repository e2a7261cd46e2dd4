package com.java.myapplication.ui.pages

import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Push a new puid onto [userPageStack] to navigate to another user's space page.
 *
 * 将目标用户 puid 压入 [userPageStack] 以跳转用户空间。
 *
 * @property userPageStack      用户页面栈 / Navigable user-page stack
 */
internal class PushUserPage(
    private val userPageStack: SnapshotStateList<String>,
) : (String) -> Unit {
    /** 将非空目标 puid 追加到用户页面栈 / Add non-empty target puid to user-page stack. */
    override fun invoke(pu: String) {
        // An empty puid is ignored. Duplicates are not checked, so the same puid can be pushed
        // twice.
        if (pu.isNotEmpty()) userPageStack.add(pu)
    }
}
