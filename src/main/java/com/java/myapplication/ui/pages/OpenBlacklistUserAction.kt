/*
 * Binds a blacklist entry to a callback, giving a no-argument action that passes that entry.
 */
package com.java.myapplication.ui.pages

import com.java.myapplication.data.HupuBlacklistEntry

internal class OpenBlacklistUserAction(
    private val openUser: (HupuBlacklistEntry) -> Unit,
    private val entry: HupuBlacklistEntry,
) : () -> Unit {
    override fun invoke() {
        openUser(entry)
    }
}
