package com.elrino.luckytool.ui.compose.special

import com.elrino.luckytool.R
import com.elrino.luckytool.ui.compose.scopes.ScopePageSpec

/**
 * 视频插帧（MEMC）配置：应用与 Activity 两张表，可编辑、删除，也可恢复为随应用附带的默认配置。
 * 两张表各以 JSON 保存在 ModulePrefs 的 [PACKAGES_KEY] / [ACTIVITIES_KEY]。
 */
object MemcConfigPage {
    const val PACKAGES_KEY = "memc_config_packages"
    const val ACTIVITIES_KEY = "memc_config_activities"

    /** The default configs the app ships, by the key of their reset choice. */
    val presets: Map<String, Int> get() = linkedMapOf("x7" to R.raw.multimedia_pixelworks_apps_x7)

    val spec = ScopePageSpec(
        "memc_config",
        "ModulePrefs",
        "",
        content = MemcConfigPageSingletons.pageContent,
    )
}
