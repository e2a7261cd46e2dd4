/*
 * Supplies an item-key function that returns null for every item.
 */
package com.java.myapplication.ui.pages

private val DefaultItemKey: (Any?) -> Any? = { _: Any? -> null }
