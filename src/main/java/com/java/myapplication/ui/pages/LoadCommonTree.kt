/*
 * Refetches a common-event group tree with the cache bypassed and files it under cKey.
 * commonDetailLoading is raised only while the request runs.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.java.myapplication.data.HupuCommonSubject
import com.java.myapplication.data.HupuCommonTree
import com.java.myapplication.data.HupuRepository

/**
 * 强制刷新通用赛事的分组树。
 */
internal suspend fun loadCommonTree(
    repository: HupuRepository,
    subject: HupuCommonSubject,
    commonTrees: SnapshotStateMap<String, HupuCommonTree>,
    cKey: String,
    commonDetailLoading: MutableState<Boolean>,
) {
    commonDetailLoading.value = true
    // On a null result, the previous tree under cKey stays.
    repository.commonTree(subject.bizType, subject.bizNo, forceRefresh = true)?.let {
        commonTrees[cKey] = it
    }
    commonDetailLoading.value = false
}
