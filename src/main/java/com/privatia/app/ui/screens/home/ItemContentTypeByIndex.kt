/*
 * Turns a per-element contentType function into the index-based form that items(count) expects.
 */
package com.privatia.app.ui.screens.home

import com.privatia.app.data.model.UserCardUi

// 按索引取对应元素的 contentType，传给 items()
class ItemContentTypeByIndex(
    private val contentType: (Any?) -> Any?,
    private val items: List<UserCardUi>
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
