package com.torsazo.yukihookapi.runtime.libxposed.generated

/**
 * 项目属性常量.
 *
 * Project properties constants.
 */
public object YukiHookProperties {

    /** 项目名. */
    public const val PROJECT_NAME: String =
        ""

    /** 项目分组名. */
    public const val PROJECT_GROUP_NAME: String =
        ""

    /** 项目远程网址. */
    public const val PROJECT_URL: String =
        "https://github.com/TorsaZo/YukiHook"

    /** 项目生成清单架构版本. */
    public const val PROJECT_YUKIHOOK_SCHEMA_VERSION: Int =
        1

    /** 项目 Android 编译 SDK 版本. */
    public const val PROJECT_ANDROID_COMPILE_SDK: Int =
        37

    /** 项目 Android 兼容最低 SDK 版本. */
    public const val PROJECT_ANDROID_MIN_SDK: Int =
        21

    /** 项目 Android 目标 SDK 版本. */
    public const val PROJECT_ANDROID_TARGET_SDK: Int =
        37

    /** 项目 Android 现代层最低 SDK 版本. */
    public const val PROJECT_ANDROID_MODERN_MIN_SDK: Int =
        26

    /** YukiHook Runtime 制品名. */
    public const val PROJECT_YUKIHOOK_RUNTIME_NAME: String =
        "YukiHook-Runtime"

    /** YukiHook 最终制品 BOM 版本. */
    public const val PROJECT_YUKIHOOK_BOM_VERSION: String =
        "1.5.0"

    /** YukiHook Core 模块名. */
    public const val PROJECT_YUKIHOOK_CORE_MODULE_NAME: String =
        ""

    /** YukiHook Core Lint 模块名. */
    public const val PROJECT_YUKIHOOK_CORE_LINT_IDENTIFIER: String =
        ""

    /** YukiHook Core Lint 模块生成包名. */
    public const val PROJECT_YUKIHOOK_CORE_LINT_NAMESPACE: String =
        ""

    /** YukiHook Core Lint `IssueRegistryV2` 实现类全限定名. */
    public const val PROJECT_YUKIHOOK_CORE_LINT_REGISTRY_V2_CLASS: String =
        "com.torsazo.yukihookapi.core.lint.YukiHookIssueRegistry"

    /** YukiHook Core Lint 模块最低 Lint API 等级. */
    public const val PROJECT_YUKIHOOK_CORE_LINT_MIN_API: Int =
        9

    /** YukiHook KavaRef 扩展模块名. */
    public const val PROJECT_YUKIHOOK_EXTENSION_KAVAREF_MODULE_NAME: String =
        "yukihook-extension-kavaref"

    /** YukiHook KavaRef 扩展 Lint 模块名. */
    public const val PROJECT_YUKIHOOK_EXTENSION_KAVAREF_LINT_IDENTIFIER: String =
        ""

    /** YukiHook KavaRef 扩展生成 API 包名. */
    public const val PROJECT_YUKIHOOK_EXTENSION_KAVAREF_NAMESPACE: String =
        "com.torsazo.yukihookapi.extension.kavaref"

    /** YukiHook KavaRef 扩展 Lint 模块生成包名. */
    public const val PROJECT_YUKIHOOK_EXTENSION_KAVAREF_LINT_NAMESPACE: String =
        "com.torsazo.yukihookapi.extension.kavaref.lint"

    /** YukiHook KavaRef 扩展 Lint `IssueRegistryV2` 实现类全限定名. */
    public const val PROJECT_YUKIHOOK_EXTENSION_KAVAREF_LINT_REGISTRY_V2_CLASS: String =
        "com.torsazo.yukihookapi.extension.kavaref.lint.YukiHookKavaRefIssueRegistry"

    /** YukiHook KavaRef 扩展 Lint 模块最低 Lint API 等级. */
    public const val PROJECT_YUKIHOOK_EXTENSION_KAVAREF_LINT_MIN_API: Int =
        9

    /** Xposed Framework Runtime 模块名. */
    public const val PROJECT_YUKIHOOK_RUNTIME_XPOSED82_MODULE_NAME: String =
        "yukihook-runtime-xposed82"

    /** Xposed Framework Runtime 生成包名. */
    public const val PROJECT_YUKIHOOK_RUNTIME_XPOSED82_NAMESPACE: String =
        "com.torsazo.yukihookapi.runtime.xposed82"

    /** LibXposed Runtime 模块名. */
    public const val PROJECT_YUKIHOOK_RUNTIME_LIBXPOSED_MODULE_NAME: String =
        "yukihook-runtime-libxposed"

    /** LibXposed Runtime 生成包名. */
    public const val PROJECT_YUKIHOOK_RUNTIME_LIBXPOSED_NAMESPACE: String =
        "com.torsazo.yukihookapi.runtime.libxposed"

    /** libxposed-api 仓库模块名. */
    public const val PROJECT_THIRD_PARTY_LIBXPOSED_API_MODULE_NAME: String =
        "api"

    /** libxposed-api Javadoc 站点地址. */
    public const val PROJECT_THIRD_PARTY_LIBXPOSED_JAVADOC_URL: String =
        "https://libxposed.github.io"

    /** Xposed Framework API 仓库模块名. */
    public const val PROJECT_THIRD_PARTY_XPOSED_FRAMEWORK_API_MODULE_NAME: String =
        "xposed-api"

    /** Xposed Framework API Javadoc 站点地址. */
    public const val PROJECT_THIRD_PARTY_XPOSED_FRAMEWORK_JAVADOC_URL: String =
        "https://api.xposed.info/reference"

    /** KavaRef 仓库核心模块名. */
    public const val PROJECT_THIRD_PARTY_KAVAREF_KAVAREF_CORE_MODULE_NAME: String =
        "kavaref-core"

    /** KavaRef 仓库扩展模块名. */
    public const val PROJECT_THIRD_PARTY_KAVAREF_KAVAREF_EXTENSION_MODULE_NAME: String =
        "kavaref-extension"

    /** KavaRef KDoc 站点地址. */
    public const val PROJECT_THIRD_PARTY_KAVAREF_KDOC_URL: String =
        "https://torsazo.github.io/KavaRef/KDoc"

    /** Samples 示例应用包名. */
    public const val PROJECT_SAMPLES_DEMO_APP_PACKAGE_NAME: String =
        ""

    /** Samples 示例应用版本号. */
    public const val PROJECT_SAMPLES_DEMO_APP_VERSION_CODE: Int =
        1

    /** Samples 示例应用版本名. */
    public const val PROJECT_SAMPLES_DEMO_APP_VERSION_NAME: String =
        "universal"

    /** Samples LibXposed 现代模块包名. */
    public const val PROJECT_SAMPLES_DEMO_MODULE_MODERN_PACKAGE_NAME: String =
        "com.torsazo.yukihookapi.demo.module.modern"

    /** Samples LibXposed 现代模块版本号. */
    public const val PROJECT_SAMPLES_DEMO_MODULE_MODERN_VERSION_CODE: Int =
        1

    /** Samples LibXposed 现代模块版本名. */
    public const val PROJECT_SAMPLES_DEMO_MODULE_MODERN_VERSION_NAME: String =
        "universal"

    /** Samples Xposed Framework 兼容模块包名. */
    public const val PROJECT_SAMPLES_DEMO_MODULE_LEGACY_PACKAGE_NAME: String =
        "com.torsazo.yukihookapi.demo.module.legacy"

    /** Samples Xposed Framework 兼容模块版本号. */
    public const val PROJECT_SAMPLES_DEMO_MODULE_LEGACY_VERSION_CODE: Int =
        1

    /** Samples Xposed Framework 兼容模块版本名. */
    public const val PROJECT_SAMPLES_DEMO_MODULE_LEGACY_VERSION_NAME: String =
        "universal"

}
