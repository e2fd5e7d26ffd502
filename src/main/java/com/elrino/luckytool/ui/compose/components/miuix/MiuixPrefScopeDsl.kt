/*
 * Marks the preference-card DSL so outer receivers aren't reachable implicitly.
 */
package com.elrino.luckytool.ui.compose.components.miuix

@DslMarker
annotation class MiuixPrefScopeDsl
