/*
 * Adapts a two-argument item key into the index-only form by looking up the row's group.
 */
package com.example.mmtv.ui.components

import com.example.mmtv.model.GroupedMedia

class CategoryItemKey(
    private val key: ((Int, Any?) -> Any),
    private val items: List<GroupedMedia>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(index, items[index])
}
