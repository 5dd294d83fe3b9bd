package com.privatia.app.ui.screens.common

/**
 * A content-type function that ignores its item and always returns null.
 */
internal class NullContentTypeLambda : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? = null
}
