/*
 * Reduces a backend call to its data payload or an ApiException: HTTP errors, nonzero codes and
 * null data all throw, using the server's message if present and a fallback text otherwise.
 */
package com.privatia.app.data.api

import com.privatia.app.data.model.ApiEnvelope
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import retrofit2.HttpException

/** 统一解包后端 `{code,message,data}`。 */
suspend fun <T> unwrap(call: suspend () -> ApiEnvelope<T>): T {
    val env = try {
        call()
    } catch (e: HttpException) {
        // Any failure reading or parsing the error body gives null, so a 500 whose body is not
        // JSON falls back to the text with code 500.
        val msg = runCatching {
            e.response()?.errorBody()?.string()?.let {
                Json.parseToJsonElement(it).jsonObject["message"]?.jsonPrimitive?.contentOrNull
            }
        }.getOrNull()
        throw ApiException(msg ?: "请求失败(${e.code()})")
    }
    if (env.code != 0) throw ApiException(env.message.ifBlank { "请求失败(${env.code})" })
    // Even with code 0, a null payload is treated as a failure.
    return env.data ?: throw ApiException(env.message.ifBlank { "数据为空" })
}
