/*
 * Binds one row to onSelect, so calling it with no arguments reports that row's name.
 */
package com.java.myapplication.ui.pages

import com.java.myapplication.data.NbaPlayerRow

class NbaPlayerPickSelect(
    private val onSelect: (String) -> Unit,
    private val row: NbaPlayerRow
) : () -> Unit {
    override fun invoke() = onSelect(row.name)
}
