/*
 * Supplies a null key for every item it is given.
 */
package com.java.myapplication.ui.pages

private object NoItemKey : (Any) -> Any? {
  override fun invoke(item: Any): Any? {
    return null
  }
}
