/*
 * Holds an in-memory file's bytes, name and MIME type, and turns them into an OkHttp multipart
 * form part under a field name the caller picks.
 */
package com.privatia.app.data.repository

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

data class UploadFile(
    val bytes: ByteArray,
    val fileName: String,
    val mimeType: String
) {
    /**
     * The whole byte array becomes the request body, and mimeType must parse as a media type or
     * toMediaType throws.
     */
    fun part(fieldName: String): MultipartBody.Part =
        MultipartBody.Part.createFormData(
            fieldName,
            fileName,
            bytes.toRequestBody(mimeType.toMediaType())
        )
}
