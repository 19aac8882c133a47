/*
 * Groups the main, Default and IO coroutine dispatchers; constructor arguments can replace any of
 * the defaults.
 */
package com.briveno.mingxintai

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

data class CoroutinesDispatcherProvider(
    val main: CoroutineDispatcher = Dispatchers.Main,
    val computation: CoroutineDispatcher = Dispatchers.Default,
    val io: CoroutineDispatcher = Dispatchers.IO
)
