/*
 * Moves the damped drag animation to the tab index, then calls onTabSelected once animateToValue
 * returns.
 */
package com.java.myapplication.ui.glass

internal suspend fun notifyTabSelected(
    dampedDragAnimation: DampedDragAnimation,
    onTabSelected: (Int) -> Unit,
    index: Int,
) {
    dampedDragAnimation.animateToValue(index.toFloat())
    onTabSelected(index)
}
