/*
 * Error type carrying a readable message for failed API requests.
 */
package com.privatia.app.data.api

class ApiException(message: String) : Exception(message)
