/*
 * Request payload carrying data and text strings plus a mutable id.
 */
package com.quarinor.model.request

data class Progress(val data: String, val text: String) {
    /**
     * Body property, so equality ignores it and copy resets it to 0.
     */
    var id: Int = 0
}
