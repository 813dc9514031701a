/*
 * Adapts a per-item span function to an index-based one: the span scope passes through unchanged
 * and the index is replaced by items[index], which throws if out of range.
 */
package com.example.mmtv.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class SearchScreenSpanSelector(
  private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
  private val items: List<Any?>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
  override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(
    scope,
    items[index],
  )
}
