/*
 * Turns a per-item contentType function into an index-based one by looking up items[index].
 */
package com.example.mmtv.ui

internal class SearchScreenContentTypeSelector(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
