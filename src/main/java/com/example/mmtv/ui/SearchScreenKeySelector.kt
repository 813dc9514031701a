/*
 * Maps an index to the key of items[index] by applying the given key function.
 */
package com.example.mmtv.ui

internal class SearchScreenKeySelector(
  private val key: (Any?) -> Any?,
  private val items: List<Any?>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = key(items[index])
}
