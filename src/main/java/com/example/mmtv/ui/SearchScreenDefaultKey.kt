/*
 * Key function that ignores its item and returns null for every item.
 */
package com.example.mmtv.ui

internal fun searchScreenNoKey(item: Any?): Any? = null
