/*
 * Turns a per-item content type function into a lookup by list index.
 */
package com.java.myapplication.ui.pages

private class ItemContentTypeAt(private val contentType: (Any) -> Any?, private val items: List<Any>) : (Int) -> Any? {
  override fun invoke(index: Int): Any? {
    // The index must be within items.
    return contentType(items[index])
  }
}
