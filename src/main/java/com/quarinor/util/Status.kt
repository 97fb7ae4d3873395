/*
 * Enumerates the outcomes callers report, from LOADING and RUNNING through SUCCESS or DONE to
 * specific kinds of failure.
 */
package com.quarinor.util

/**
 * The state of a request or a task.
 */
enum class Status {
    LOADING,
    SUCCESS,
    FAILED,
    UNAUTHENTICATED,
    FORBIDDEN_ENTITY,
    NOT_CONNECTED,
    TOO_MANY_REQUEST,
    REQUEST_ERROR,
    INTERNAL_SERVER_ERROR,
    NO_INTERNET,
    INVALID_DATA,
    ERROR,
    CONNECTIVITY_ERROR,
    UNKNOWN_ERROR,
    DONE,
    FAILURE,
    RUNNING
}
