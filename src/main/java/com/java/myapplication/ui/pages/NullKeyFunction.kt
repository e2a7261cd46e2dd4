package com.java.myapplication.ui.pages

object NullKeyFunction : (Any) -> Any? {
    override fun invoke(p1: Any): Any? {
        // Every input maps to the same null key, whatever its type.
        return null
    }
}
