/*
 * A key function that returns null for every item, giving no key.
 */
package com.torrerex.mobile.ui.screens

object DefaultItemKey : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
