package com.java.myapplication.ui.pages

internal class TeamItemKey(private val key: (TeamFilterItem) -> Any?, private val items: List<TeamFilterItem>): (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
