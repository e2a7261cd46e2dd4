/*
 * Cancels the user's score on an item through HupuAccount.scoreDelete and then updates the page's
 * shared Compose state. The submitting flag is cleared before the error check, so a failed request
 * leaves the panel open and only shows the error toast.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.java.myapplication.data.HupuAccount
import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuScoreItem
import com.java.myapplication.data.HupuSelfDetail
import com.java.myapplication.ui.components.HuzaiToast

/**
 * 取消打分 — 调用 HupuAccount.scoreDelete，
 * 成功后将 myScores 置 0 并刷新 selfDetails。
 */
internal suspend fun deletePlayerScore(
    op: HupuScoreItem,
    myScores: SnapshotStateMap<String, Int>,
    pKey: String,
    repo: HupuRepository,
    selfDetails: SnapshotStateMap<String, HupuSelfDetail>,
    scorePanelSubmitting: MutableState<Boolean>,
    scorePanelOpen: MutableState<Boolean>,
) {
    val err = HupuAccount.scoreDelete(op.bizType, op.bizId)
    scorePanelSubmitting.value = false
    if (err != null) { HuzaiToast.show(err); return }
    // The score kept under pKey is set to 0 rather than removed.
    myScores[pKey] = 0
    scorePanelOpen.value = false
    HuzaiToast.show("已取消评分")
    // A null result from the reload keeps the previous selfDetails entry.
    repo.scoreSelf(op.bizType, op.bizId, true).also { detail ->
        if (detail != null) selfDetails[pKey] = detail
    }
}
