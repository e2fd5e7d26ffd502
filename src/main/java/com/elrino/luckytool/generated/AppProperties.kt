/*
 * Holds project-wide build constants such as SDK levels, JDK version and package group names; as
 * const vals they are inlined at compile time, and internal limits them to this module.
 */
package com.elrino.luckytool.generated

internal object AppProperties {
    const val PROJECT_NAME = "LuckyTool"
    const val PROJECT_ANDROID_MIN_SDK = 30
    const val PROJECT_ANDROID_TARGET_SDK = 37
    const val PROJECT_ANDROID_COMPILE_SDK = 37
    const val PROJECT_JDK_VERSION = 21
    const val PROJECT_URL = "https://code.example/devuser/app"
    const val PROJECT_GROUP_NAME = "com.elrino.luckytool"
    const val PROJECT_STUB_GROUP_NAME = "com.elrino.hidden.api.stub"
}
