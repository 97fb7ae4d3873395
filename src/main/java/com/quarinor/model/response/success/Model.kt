/*
 * Generic wrapper whose only field holds a list of T items under data.
 */
package com.quarinor.model.response.success

data class Model<T>(
    val data: List<T>
)
