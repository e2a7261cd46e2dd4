/*
 * Turns a key function that takes position and item into one that takes only a position, reading
 * the item from items.
 */
package com.java.myapplication.ui.pages

internal class IndexedKeyLookup(
                        private val key: (Int, ListItem) -> Any,
                        private val items: List<ListItem>,
                    ) : (Int) -> Any {
                        override fun invoke(index: Int): Any = key(index, items[index])
                    }
