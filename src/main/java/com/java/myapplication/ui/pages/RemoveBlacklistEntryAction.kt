/*
 * Removes a blacklist entry through the preferences store, refreshes the shared entry list state
 * from that store, then shows a toast.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import com.java.myapplication.data.HupuBlacklistEntry
import com.java.myapplication.data.HupuPrefs
import com.java.myapplication.ui.components.HuzaiToast

internal class RemoveBlacklistEntryAction(
    private val entry: HupuBlacklistEntry,
    private val entries: MutableState<List<HupuBlacklistEntry>>,
) : () -> Unit {
    override fun invoke() {
        HupuPrefs.removeBlacklistEntry(entry)
        // Loaded after the removal call, so the state is read back once the entry is gone.
        entries.value = HupuPrefs.loadBlacklistEntries()
        HuzaiToast.show("已移出黑名单")
    }
}
