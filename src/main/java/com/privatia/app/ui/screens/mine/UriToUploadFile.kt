package com.privatia.app.ui.screens.mine

import android.content.Context
import android.net.Uri

import com.privatia.app.data.repository.UploadFile

/**
 * Reads a picked image into an UploadFile under the given file name; the MIME type comes from the
 * content resolver, falling back to image/jpeg. Throws when the image cannot be read.
 */
internal fun uriToUploadFile(context: Context, uri: Uri, name: String): UploadFile {
    val resolver = context.contentResolver
    val bytes = resolver.openInputStream(uri)?.use { it.readBytes() }
        ?: throw IllegalStateException("无法读取所选图片")
    return UploadFile(bytes, name, resolver.getType(uri) ?: "image/jpeg")
}
