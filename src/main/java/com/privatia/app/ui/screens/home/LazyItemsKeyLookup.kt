/*
 * Maps a list index to the selector's key for that element; out-of-range indexes throw.
 */
package com.privatia.app.ui.screens.home

class LazyItemsKeyLookup(
    private val key: (item: Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
