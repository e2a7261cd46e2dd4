package com.java.myapplication.ui.pages

/** 球队过滤项：id（hupu memberId，唯一标识）+ 显示名 + 在当前 days 内出现的场次数。 */
data class TeamFilterItem(
    val id: String, val name: String, val count: Int = 0,
    val frozen: Boolean = false, val isPlayer: Boolean = false, val kindLabel: String = "",
)
