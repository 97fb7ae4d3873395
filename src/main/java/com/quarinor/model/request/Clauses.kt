/*
 * Request payload pairing a scripture id with optional clause and verses values.
 */
package com.quarinor.model.request

data class Clauses(val scriptureId: Int, val clauseId: Int?, val verses: Int?) {
    /**
     * Declared in the body, so equals, hashCode, toString and copy ignore it, and copy resets it
     * to 0.
     */
    var incrementId: Int = 0
}
