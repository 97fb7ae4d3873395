/*
 * Holds one messages string as its only field.
 */
package com.quarinor.model.response.success

data class ResponseFromBackend(
    val messages: String
)
