/*
 * Requests the opposite of cur for one comment and stores the server's answer under k.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.java.myapplication.data.HupuAccount
import com.java.myapplication.data.HupuScoreComment
import com.java.myapplication.ui.components.HuzaiToast

/** 切换评论点亮状态并同步后端；失败回滚并提示，成功按服务端返回的状态写回。 */
suspend fun toggleScoreLight(
    target: HupuScoreComment,
    cur: Boolean,
    scoreLightState: SnapshotStateMap<String, Boolean>,
    k: String,
) {
    // The account call fills this; if it stays empty, the map is left as is.
    val result = ArrayList<String>(1)
    val err = HupuAccount.scoreLight(target.subjectId, target.commentId, !cur, result)
    if (err != null) {
        scoreLightState[k] = cur // 回滚
        HuzaiToast.show(err)
    } else if (result.isNotEmpty()) {
        // Only "lit" counts as lit; any other value sets it off.
        scoreLightState[k] = result.first() == "lit"
    }
}
