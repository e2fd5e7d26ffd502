/*
 * Holds one process-wide Compose state flag that badge readers observe.
 */
package com.elrino.luckytool.ui.shell

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** 更新检测状态，供导航项显示角标。 */
object ShellBadgeState {
    /**
     * Starts false; changing it recomposes any composable that read it.
     */
    var updateAvailable by mutableStateOf(false)
}
