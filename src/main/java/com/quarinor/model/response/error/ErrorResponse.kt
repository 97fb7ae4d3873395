/*
 * Error response body with a nullable status, a message and per-field error lists.
 */
package com.quarinor.model.response.error

data class ErrorResponse(val status: String?, val message: String?, val errors : Errors?) {
    /**
     * One nullable list of strings per field, so callers must null-check each list before reading
     * it.
     */
    data class Errors(val scriptures: List<String>?, val username : List<String>?, val email : List<String>?, val password : List<String>?)
}
