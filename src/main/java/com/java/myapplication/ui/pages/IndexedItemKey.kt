/*
 * Adapts an index-and-item key function into an index-only key lookup.
 */
package com.java.myapplication.ui.pages

class IndexedItemKey<T>(
	private val key: (Int, T) -> Any,
	private val items: List<T>,
) : (Int) -> Any {
	override fun invoke(index: Int): Any {
		return key(index, items[index])
	}
}
