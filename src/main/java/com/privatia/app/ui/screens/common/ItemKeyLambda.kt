/*
 * Maps an index to its item's key; an index outside the list throws from List.get.
 */
package com.privatia.app.ui.screens.common

internal class ItemKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
