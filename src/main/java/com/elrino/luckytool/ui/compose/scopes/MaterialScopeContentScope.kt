/*
 * Wraps a ScopeContentScope and forwards all its members to the given delegate through Kotlin
 * class delegation.
 */
package com.elrino.luckytool.ui.compose.scopes

internal class MaterialScopeContentScope(
    delegate: ScopeContentScope,
) : ScopeContentScope by delegate
