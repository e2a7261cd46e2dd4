/*
 * A no-argument click handler that passes its stored name to onToggleCategory.
 */
package com.java.myapplication.ui.pages

internal class CategoryToggleAction(private val onToggleCategory: (String) -> Unit, private val name: String): () -> Unit {
    override fun invoke()  = onToggleCategory(name)
}
