package com.java.myapplication.ui.pages

import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuScoreGroup
import com.java.myapplication.data.HupuScoreRound

/** 拉取某赛事某轮次的分组列表 */
internal suspend fun loadScoreGroups(
    repository: HupuRepository,
    subType: String,
    round: HupuScoreRound,
): List<HupuScoreGroup> = repository.scoreGroups(subType, round.bizId)
