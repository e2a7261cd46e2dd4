package com.java.myapplication.ui.pages

import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuScoreGroup
import com.java.myapplication.data.HupuScoreItem

/** 拉取某分组根节点下的节点列表，并与该分组配对返回 */
internal suspend fun loadGroupNodes(group: HupuScoreGroup, repository: HupuRepository): Pair<HupuScoreGroup, List<HupuScoreItem>> = group to repository.scoreGroupNodes(group.rootNodeId)
