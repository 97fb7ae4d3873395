/*
 * Runs submitted blocks one at a time, in submission order, on a single shared background thread.
 */
@file:JvmName("ExecutorKt")

package com.quarinor.model.db

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

val IO_EXECUTOR: ExecutorService = Executors.newSingleThreadExecutor()

fun ioThread(f : () -> Unit) = IO_EXECUTOR.execute(f)
