/*
 * A no-argument click handler that passes the item and its encode(id, name) key to onToggle.
 */
package com.java.myapplication.ui.pages

internal class TeamItemToggle(private val onToggle: (TeamFilterItem, String) -> Unit, private val item: TeamFilterItem): () -> Unit {
    override fun invoke()  = onToggle(item, TeamFilter.encode(item.id, item.name))
}
