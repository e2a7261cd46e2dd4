/*
 * Wraps a keyword state holder as a two-argument function that passes the group and word to
 * remove.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import com.java.myapplication.data.HupuFilter

private class KeywordRemoveRefThree(
    private val keywords: MutableState<HupuFilter.Keywords>,
) : (String, String) -> Unit {
    override fun invoke(group: String, word: String) { remove(keywords, group, word) }
}
