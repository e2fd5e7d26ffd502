/*
 * A kotlinx.serialization-encodable AppRoute singleton that carries no arguments or state.
 */
package com.elrino.luckytool.ui.compose

import kotlinx.serialization.Serializable

@Serializable
data object ThemeRoute : AppRoute
