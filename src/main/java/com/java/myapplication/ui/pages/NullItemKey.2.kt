package com.java.myapplication.ui.pages

/**
 * A null key for every item leaves grid keys position-based.
 */
private object NullItemKey : (Any?) -> Any? {
  override fun invoke(p1: Any?): Any? {
    return null
  }
}
