/*
 * Returns one fixed content type for every category row; reading items[index] first still throws
 * on an out-of-range index.
 */
package com.example.mmtv.ui.components

import com.example.mmtv.model.GroupedMedia

class CategoryContentType(
    private val items: List<GroupedMedia>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        items[index]
        return "category"
    }
}
