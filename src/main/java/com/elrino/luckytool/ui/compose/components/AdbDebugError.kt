/*
 * Reasons the adb dialog shows an error: bad port input or a failed controller call.
 */
package com.elrino.luckytool.ui.compose.components

internal enum class AdbDebugError {
    PortBlank,
    PortOutOfRange,
    OperationFailed,
}
