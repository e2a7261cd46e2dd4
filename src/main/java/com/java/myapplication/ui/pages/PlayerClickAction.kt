/*
 * Holds one HupuScoreItem and passes it to onOpenPlayer each time it is invoked.
 */
package com.java.myapplication.ui.pages

import com.java.myapplication.data.HupuScoreItem

internal class PlayerClickAction(
    private val onOpenPlayer: (HupuScoreItem) -> Unit,
    private val item: HupuScoreItem
) : () -> Unit {

    override fun invoke() {
        onOpenPlayer(item)
    }
}
