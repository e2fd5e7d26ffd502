/*
 * Fires onFirstActive once, the first time isCurrentPage turns true, and afterwards onResume on
 * every ON_RESUME while the page is current; resumes before that first activation are ignored.
 */
package com.elrino.luckytool.ui.compose.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect

@Composable
fun MainPageActivationEffect(
    isCurrentPage: Boolean,
    onFirstActive: () -> Unit,
    onResume: () -> Unit
) {
    var hasCompletedFirstActivation by remember { mutableStateOf(false) }
    // Updated state lets the resume listener, registered once, read the latest page flag and
    // callbacks.
    val currentIsCurrentPage by rememberUpdatedState(isCurrentPage)
    val onFirstActiveState by rememberUpdatedState(onFirstActive)
    val onResumeState by rememberUpdatedState(onResume)

    // Restarts only when isCurrentPage changes; a later false-to-true switch does nothing because
    // the flag stays set.
    LaunchedEffect(isCurrentPage) {
        if (isCurrentPage && !hasCompletedFirstActivation) {
            hasCompletedFirstActivation = true
            onFirstActiveState()
        }
    }

    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        if (hasCompletedFirstActivation && currentIsCurrentPage) {
            onResumeState()
        }
    }
}
