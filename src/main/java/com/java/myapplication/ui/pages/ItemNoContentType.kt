package com.java.myapplication.ui.pages

class ItemNoContentType<T>(
	private val items: List<T>,
) : (Int) -> Any? {
	/**
	 * An out-of-range index throws rather than returning null.
	 */
	override fun invoke(index: Int): Any? {
		// No content type; the lookup still checks the index
		items[index]
		return null
	}
}
