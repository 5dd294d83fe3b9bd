/*
 * Maps a missing profile field to its label, fitting the transform parameter of joinToString.
 */
package com.privatia.app.ui.screens.mine

import com.privatia.app.data.model.MissingProfileField

internal object VerificationMissingLabel : (MissingProfileField) -> CharSequence {
    override fun invoke(field: MissingProfileField) = field.label
}
