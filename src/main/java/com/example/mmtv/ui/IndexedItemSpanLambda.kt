/*
 * Adapts a span function that takes scope, index and item into the two-argument form matching a
 * LazyGridItemSpanScope.(Int) receiver lambda, so callers supply only the index.
 */
package com.example.mmtv.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class IndexedItemSpanLambda(
    private val span: (LazyGridItemSpanScope, Int, Any?) -> GridItemSpan,
    private val items: List<Any?>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        // The item is looked up here on each call, so the index must be within items.
        return span(scope, index, items[index])
    }
}
