/*
 * Holds the shared Moshi instance that HHApi's converter factory uses.
 */
package com.quarinor.network

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
