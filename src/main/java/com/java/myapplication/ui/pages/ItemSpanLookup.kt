/*
 * Adapts a per-item span function into the index-based form lazy grids use, passing the span scope
 * through unchanged.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class ItemSpanLookup(
  private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
  private val items: List<Any?>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
  override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
    // An index outside items throws rather than yielding a default span.
    return span(scope, items[index])
  }
}
