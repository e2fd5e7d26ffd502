/*
 * Gathers project-wide build and publishing values into one singleton of compile-time constants:
 * module namespaces, artifact versions, Android SDK levels, lint identifiers and the demo app's
 * identity. Code in this module can read them with no runtime lookup. Each member is a const val,
 * so its value is inlined where it is used, and a changed value reaches callers only after they
 * are recompiled.
 */
package com.torsazo.betterandroid.ui.component.adapter.generated

object BetterAndroidProperties {
    const val PROJECT_COMPOSE_MULTIPLATFORM_NAMESPACE = "com.torsazo.betterandroid.compose.multiplatform"
    const val PROJECT_COMPOSE_MULTIPLATFORM_VERSION = "0.1.1"
    const val PROJECT_COMPOSE_MULTIPLATFORM_IOS_MODULE_NAME = "ComposeMultiplatform"
    const val PROJECT_COMPOSE_EXTENSION_NAMESPACE = "com.torsazo.betterandroid.compose.extension"
    const val PROJECT_COMPOSE_EXTENSION_VERSION = "1.0.3"
    const val PROJECT_COMPOSE_EXTENSION_IOS_MODULE_NAME = "ComposeExtension"
    /**
     * Compile and target SDK are equal here, and the supported API range runs from
     * PROJECT_ANDROID_MIN_SDK up to them.
     */
    const val PROJECT_ANDROID_COMPILE_SDK = 37
    const val PROJECT_ANDROID_TARGET_SDK = 37
    const val PROJECT_ANDROID_MIN_SDK = 21
    /**
     * This is set apart from PROJECT_ANDROID_MIN_SDK and lower than it, so the two must not be
     * treated as the same value.
     */
    const val PROJECT_ANDROID_LINT_MIN_API = 9
    const val PROJECT_ANDROID_BOM_VERSION = "1.1.6"
    const val PROJECT_UI_EXTENSION_NAMESPACE = "com.torsazo.betterandroid.ui.extension"
    const val PROJECT_UI_EXTENSION_LINT_NAMESPACE = "com.torsazo.betterandroid.ui.extension.lint"
    /**
     * Each lint identifier has the form group:artifact:version, and its version part equals
     * PROJECT_ANDROID_BOM_VERSION. Nothing here derives one from the other, so a BOM version
     * change must be copied into each of these strings.
     */
    const val PROJECT_UI_EXTENSION_LINT_IDENTIFIER = "com.torsazo.betterandroid:ui-extension:1.1.6"
    /**
     * This is held as a plain fully qualified class name, so nothing here loads the class or
     * checks that it exists.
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
    const val PROJECT_SAMPLES_DEMO_ANDROID_PACKAGE_NAME = "com.torsazo.betterandroid.demo"
    /**
     * The version code is an integer, while the version name is free text and need not be numeric.
     */
    const val PROJECT_SAMPLES_DEMO_ANDROID_VERSION_CODE = 1
    const val PROJECT_SAMPLES_DEMO_ANDROID_VERSION_NAME = "universal"
    const val PROJECT_NAME = "BetterAndroid"
    const val PROJECT_URL = "https://github.com/BetterAndroid/BetterAndroid"
    /**
     * The group name matches the group part of each lint identifier above.
     */
    const val PROJECT_GROUP_NAME = "com.torsazo.betterandroid"
}
