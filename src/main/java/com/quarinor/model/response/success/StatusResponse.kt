/*
 * Pairs an optional status string with a required message.
 */
package com.quarinor.model.response.success

data class StatusResponse(
    val status: String?,
    val message: String
)
