/*
 * Key function that returns null for every item it is given.
 */
package com.example.mmtv.ui

object ItemsDefaultKeyLambda : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
