/*
 * Holds compile-time constants for the project's Maven coordinates, Android SDK levels, per-module
 * namespaces, lint identifiers and lint registry class names, and the demo app's package and
 * version. Because each value is a const val, the compiler copies it into every use site, so users
 * must be recompiled to see a change. Several strings repeat values that appear elsewhere in the
 * object as separate literals rather than deriving them, so editing one leaves the others
 * unchanged.
 */
package com.torsazo.betterandroid.system.extension.generated

/**
 * Being internal, these constants are visible only inside the module that declares them.
 */
internal object BetterAndroidProperties {

    const val PROJECT_NAME = "BetterAndroid"
    const val PROJECT_GROUP_NAME = "com.torsazo.betterandroid"
    const val PROJECT_ANDROID_BOM_VERSION = "1.1.6"
    const val PROJECT_COMPOSE_MULTIPLATFORM_VERSION = "0.1.1"
    const val PROJECT_COMPOSE_EXTENSION_VERSION = "1.0.3"
    const val PROJECT_ANDROID_COMPILE_SDK = 37
    const val PROJECT_ANDROID_TARGET_SDK = 37
    /**
     * Code using this minimum can run on devices from API 21 upward, so calls to newer platform
     * APIs need version checks.
     */
    const val PROJECT_ANDROID_MIN_SDK = 21
    const val PROJECT_ANDROID_LINT_MIN_API = 9
    const val PROJECT_URL = "https://project.example/repository"

    const val PROJECT_UI_EXTENSION_NAMESPACE = "com.torsazo.betterandroid.ui.extension"

    const val PROJECT_UI_EXTENSION_LINT_NAMESPACE = "com.torsazo.betterandroid.ui.extension.lint"

    /**
     * Each lint identifier follows group:artifact:version and repeats the group name and the
     * version string from PROJECT_ANDROID_BOM_VERSION as plain text.
     */
    const val PROJECT_UI_EXTENSION_LINT_IDENTIFIER = "com.torsazo.betterandroid:ui-extension:1.1.6"

    /**
     * Registry class names are plain strings, so renaming or moving the class is not checked by
     * the compiler here.
     */
    const val PROJECT_UI_EXTENSION_LINT_REGISTRY_V2_CLASS = "com.torsazo.betterandroid.ui.extension.lint.UiExtensionIssueRegistry"

    const val PROJECT_UI_COMPONENT_NAMESPACE = "com.torsazo.betterandroid.ui.component"

    const val PROJECT_UI_COMPONENT_LINT_NAMESPACE = "com.torsazo.betterandroid.ui.component.lint"

    const val PROJECT_UI_COMPONENT_LINT_IDENTIFIER = "com.torsazo.betterandroid:ui-component:1.1.6"

    const val PROJECT_UI_COMPONENT_LINT_REGISTRY_V2_CLASS = "com.torsazo.betterandroid.ui.component.lint.UiComponentIssueRegistry"

    const val PROJECT_UI_COMPONENT_ADAPTER_NAMESPACE = "com.torsazo.betterandroid.ui.component.adapter"

    const val PROJECT_UI_COMPONENT_ADAPTER_LINT_NAMESPACE = "com.torsazo.betterandroid.ui.component.adapter.lint"

    const val PROJECT_UI_COMPONENT_ADAPTER_LINT_IDENTIFIER = "com.torsazo.betterandroid:ui-component-adapter:1.1.6"

    const val PROJECT_UI_COMPONENT_ADAPTER_LINT_REGISTRY_V2_CLASS = "com.torsazo.betterandroid.ui.component.adapter.lint.UiComponentAdapterIssueRegistry"

    const val PROJECT_SYSTEM_EXTENSION_NAMESPACE = "com.torsazo.betterandroid.system.extension"

    const val PROJECT_SYSTEM_EXTENSION_LINT_NAMESPACE = "com.torsazo.betterandroid.system.extension.lint"

    const val PROJECT_SYSTEM_EXTENSION_LINT_IDENTIFIER = "com.torsazo.betterandroid:system-extension:1.1.6"

    const val PROJECT_SYSTEM_EXTENSION_LINT_REGISTRY_V2_CLASS = "com.torsazo.betterandroid.system.extension.lint.SystemExtensionIssueRegistry"

    const val PROJECT_COMPOSE_MULTIPLATFORM_NAMESPACE = "com.torsazo.betterandroid.compose.multiplatform"

    const val PROJECT_COMPOSE_MULTIPLATFORM_IOS_MODULE_NAME = "ComposeMultiplatform"

    const val PROJECT_COMPOSE_EXTENSION_NAMESPACE = "com.torsazo.betterandroid.compose.extension"

    const val PROJECT_COMPOSE_EXTENSION_IOS_MODULE_NAME = "ComposeExtension"

    const val PROJECT_SAMPLES_DEMO_ANDROID_PACKAGE_NAME = "com.torsazo.betterandroid.demo"

    /**
     * The version code is an integer, while the version name is free text.
     */
    const val PROJECT_SAMPLES_DEMO_ANDROID_VERSION_CODE = 1

    const val PROJECT_SAMPLES_DEMO_ANDROID_VERSION_NAME = "universal"
}
