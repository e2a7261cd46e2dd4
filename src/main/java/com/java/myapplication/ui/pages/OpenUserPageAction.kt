/*
 * Pushes the given non-empty string onto userPageStack when an account is logged in, and otherwise
 * shows a login-first toast. An empty string does nothing.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.java.myapplication.data.HupuAccount
import com.java.myapplication.ui.components.HuzaiToast

/** 已登录时打开用户页，未登录则提示先登录。 */
 internal class OpenUserPageAction(private val userPageStack: SnapshotStateList<String>) : (String) -> Unit {
	override fun invoke(pu: String) {
        if (pu.isNotEmpty()) {
            if (HupuAccount.isLoggedIn()) userPageStack.add(pu) else HuzaiToast.show("请先在「我的」页登录")
        }
    }
}
