/*
 * Wraps a ScopeContentScope and hands all of its members to the given delegate through Kotlin
 * class delegation.
 */
package com.elrino.luckytool.ui.compose.scopes

internal class MiuixScopeContentScope(
    delegate: ScopeContentScope,
) : ScopeContentScope by delegate
