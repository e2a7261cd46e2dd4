/*
 * Wraps a keyword state holder as a three-argument function that forwards the group, word and
 * completion callback to add.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import com.java.myapplication.data.HupuFilter

internal class KeywordAddRefOne(
    private val keywords: MutableState<HupuFilter.Keywords>,
) : (String, String, () -> Unit) -> Unit {
    override fun invoke(group: String, word: String, onDone: () -> Unit) { add(keywords, group, word, onDone) }
}
