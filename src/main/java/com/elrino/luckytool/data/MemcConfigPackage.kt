/*
 * Mutable data class that kotlinx.serialization can encode, pairing a package name with string
 * rate and type values.
 */
package com.elrino.luckytool.data

import kotlinx.serialization.Serializable

@Serializable
data class MemcConfigPackage(var packName: String, var rate: String, var type: String)
