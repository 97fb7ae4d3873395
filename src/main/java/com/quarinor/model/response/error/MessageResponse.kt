/*
 * Response body wrapping a single non-null message string.
 */
package com.quarinor.model.response.error

data class MessageResponse(val message : String)
