package com.java.myapplication.ui.pages

private class ItemContentType(private val contentType: (TeamFilterItem) -> Any?, private val items: List<TeamFilterItem>): (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
