package com.elrino.luckytool.ui.compose.scopes

import com.elrino.luckytool.R

/**
 * 状态栏（系统界面）：音乐流体云白名单，以及旋转屏幕按钮的大小（50–100%，100 为不改动）。
 */
object StatusBarRelatedPage {
    const val PAGE_KEY = "statusbar_related"

    val spec = hookedAppPage(PAGE_KEY, "com.android.systemui") { ctx ->
        custom(
            key = "set_custom_music_fluid_cloud_whitelist",
            title = ctx.getString(R.string.set_custom_music_fluid_cloud_whitelist),
            content = StatusBarRelatedPageSingletons.fluidCloudWhitelistRow,
        )
        slider(
            key = "custom_rotate_screen_button_size",
            title = ctx.getString(R.string.custom_rotate_screen_button_size),
            valueRange = 50..100,
            default = 100,
            valueLabel = { "$it%" },
        )
    }
}
