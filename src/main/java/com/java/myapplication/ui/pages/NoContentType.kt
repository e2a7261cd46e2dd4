/*
 * Returns null for any item, so all items share one content type.
 */
package com.java.myapplication.ui.pages

val NoContentType: (Any?) -> Any? = { null }
