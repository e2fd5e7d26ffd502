/*
 * Suspends until a boolean state flow holds true, giving up after a time limit.
 */
package com.elrino.luckytool.ui.service

import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Returns false on timeout; a timeout of zero or less yields false even when the flow is already
 * true.
 */
internal suspend fun StateFlow<Boolean>.awaitActivation(timeoutMillis: Long): Boolean =
    withTimeoutOrNull(timeoutMillis.milliseconds) { first { it } } != null
