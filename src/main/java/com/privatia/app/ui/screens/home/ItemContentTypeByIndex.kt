package com.privatia.app.ui.screens.home

// 按索引取对应元素的 contentType，传给 items()
class ItemContentTypeByIndex(
    private val contentType: (Any?) -> Any?,
    private val items: List<com.privatia.app.data.model.UserCardUi>
) : (Int) -> Any? {
    /**
     * Index must lie within items, or this throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
