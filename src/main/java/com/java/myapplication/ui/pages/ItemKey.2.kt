package com.java.myapplication.ui.pages

private class ItemKey(private val key: (TeamFilterItem) -> Any?, private val items: List<TeamFilterItem>): (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
