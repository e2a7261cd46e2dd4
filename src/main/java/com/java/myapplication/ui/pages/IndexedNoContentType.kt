package com.java.myapplication.ui.pages

internal class IndexedNoContentType(
                        private val items: List<ListItem>,
                    ) : (Int) -> Any? {
                        // Reads the item at the index but supplies no content type.
                        override fun invoke(index: Int): Any? {
                            // The read still throws for an out-of-range index, though the value is
                            // discarded.
                            items[index]
                            return null
                        }
                    }
