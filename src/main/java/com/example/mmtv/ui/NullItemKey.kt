package com.example.mmtv.ui

/**
 * Function object that ignores its item and always yields null.
 */
private object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
