package com.java.myapplication.ui.pages

internal class TeamItemContentType(private val contentType: (TeamFilterItem) -> Any?, private val items: List<TeamFilterItem>): (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
