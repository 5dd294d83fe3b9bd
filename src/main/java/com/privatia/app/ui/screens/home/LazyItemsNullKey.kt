/*
 * Stateless singleton selector, usable wherever a nullable item key is accepted.
 */
package com.privatia.app.ui.screens.home

/** 默认选择器：对任意项都返回 null。 */
object LazyItemsNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
