/*
 * Combines refreshed startup categories with current ones, keeping the refreshed order but reusing
 * current items.
 */
package com.example.mmtv.ui

import com.example.mmtv.model.GroupedMedia

internal fun mergeStartupCategories(
  current: List<GroupedMedia>,
  refreshed: List<GroupedMedia>,
): List<GroupedMedia> {
  if (refreshed.isEmpty()) {
    return current
  }
  // If current repeats a categoryId, associateBy keeps the last one, and refreshed categories with
  // no match keep their own items.
  val existingByCategory = current.associateBy { it.categoryId }
  return refreshed.map { category ->
    category.copy(items = existingByCategory[category.categoryId]?.items ?: category.items)
  }
}
