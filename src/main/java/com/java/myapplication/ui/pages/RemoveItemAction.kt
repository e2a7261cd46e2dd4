/*
 * No-argument callback that passes its stored id to onRemove.
 */
package com.java.myapplication.ui.pages

class RemoveItemAction(
	private val onRemove: (String) -> Unit,
	private val id: String,
) : () -> Unit {
	override fun invoke() {
		onRemove(id)
	}
}
