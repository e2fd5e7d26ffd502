/*
 * Holds build and publishing settings as compile-time constants: SDK levels, per-module
 * namespaces, lint artifact coordinates and lint registry class names, plus project-wide metadata.
 * It has no methods or mutable state. Kotlin inlines each const val at its use sites, so callers
 * must be recompiled to see a changed value.
 */
package com.torsazo.betterandroid.ui.extension.generated

/**
 * Generated project properties.
 */
@Suppress("unused")
object BetterAndroidProperties {

    /**
     * Target and compile SDK are both 37 here, well above the minimum SDK of 21.
     */
    const val PROJECT_ANDROID_TARGET_SDK = 37
    const val PROJECT_ANDROID_COMPILE_SDK = 37
    const val PROJECT_ANDROID_MIN_SDK = 21
    const val PROJECT_ANDROID_LINT_MIN_API = 9

    /**
     * The two compose modules each carry their own version string, separate from the 1.1.6 used by
     * the lint identifiers and the BOM.
     */
    const val PROJECT_COMPOSE_EXTENSION_VERSION = "1.0.3"
    const val PROJECT_COMPOSE_EXTENSION_NAMESPACE = "com.torsazo.betterandroid.compose.extension"
    const val PROJECT_COMPOSE_EXTENSION_IOS_MODULE_NAME = "ComposeExtension"
    const val PROJECT_COMPOSE_MULTIPLATFORM_VERSION = "0.1.1"
    const val PROJECT_COMPOSE_MULTIPLATFORM_NAMESPACE = "com.torsazo.betterandroid.compose.multiplatform"
    const val PROJECT_COMPOSE_MULTIPLATFORM_IOS_MODULE_NAME = "ComposeMultiplatform"
    const val PROJECT_SYSTEM_EXTENSION_NAMESPACE = "com.torsazo.betterandroid.system.extension"
    /**
     * Each lint namespace is its module namespace with ".lint" appended, and each registry class
     * lives in that lint namespace.
     */
    const val PROJECT_SYSTEM_EXTENSION_LINT_NAMESPACE = "com.torsazo.betterandroid.system.extension.lint"
    /**
     * Each identifier is a group:artifact:version string whose version equals
     * PROJECT_ANDROID_BOM_VERSION, so changing one value alone puts them out of step.
     */
    const val PROJECT_SYSTEM_EXTENSION_LINT_IDENTIFIER = "com.torsazo.betterandroid:system-extension:1.1.6"
    const val PROJECT_SYSTEM_EXTENSION_LINT_REGISTRY_V2_CLASS = "com.torsazo.betterandroid.system.extension.lint.SystemExtensionIssueRegistry"
    const val PROJECT_UI_EXTENSION_NAMESPACE = "com.torsazo.betterandroid.ui.extension"
    const val PROJECT_UI_EXTENSION_LINT_NAMESPACE = "com.torsazo.betterandroid.ui.extension.lint"
    const val PROJECT_UI_EXTENSION_LINT_IDENTIFIER = "com.torsazo.betterandroid:ui-extension:1.1.6"
    const val PROJECT_UI_EXTENSION_LINT_REGISTRY_V2_CLASS = "com.torsazo.betterandroid.ui.extension.lint.UiExtensionIssueRegistry"
    const val PROJECT_UI_COMPONENT_NAMESPACE = "com.torsazo.betterandroid.ui.component"
    const val PROJECT_UI_COMPONENT_LINT_NAMESPACE = "com.torsazo.betterandroid.ui.component.lint"
    const val PROJECT_UI_COMPONENT_LINT_IDENTIFIER = "com.torsazo.betterandroid:ui-component:1.1.6"
    const val PROJECT_UI_COMPONENT_LINT_REGISTRY_V2_CLASS = "com.torsazo.betterandroid.ui.component.lint.UiComponentIssueRegistry"
    const val PROJECT_UI_COMPONENT_ADAPTER_NAMESPACE = "com.torsazo.betterandroid.ui.component.adapter"
    const val PROJECT_UI_COMPONENT_ADAPTER_LINT_NAMESPACE = "com.torsazo.betterandroid.ui.component.adapter.lint"
    const val PROJECT_UI_COMPONENT_ADAPTER_LINT_IDENTIFIER = "com.torsazo.betterandroid:ui-component-adapter:1.1.6"
    const val PROJECT_UI_COMPONENT_ADAPTER_LINT_REGISTRY_V2_CLASS = "com.torsazo.betterandroid.ui.component.adapter.lint.UiComponentAdapterIssueRegistry"

    /**
     * This group name is the prefix of every namespace and package name in this object.
     */
    const val PROJECT_GROUP_NAME = "com.torsazo.betterandroid"
    const val PROJECT_NAME = "BetterAndroid"
    const val PROJECT_URL = "https://github.com/BetterAndroid/BetterAndroid"
    const val PROJECT_ANDROID_BOM_VERSION = "1.1.6"
    const val PROJECT_SAMPLES_DEMO_ANDROID_PACKAGE_NAME = "com.torsazo.betterandroid.demo"
    /**
     * The integer version code pairs with a non-numeric version name.
     */
    const val PROJECT_SAMPLES_DEMO_ANDROID_VERSION_CODE = 1
    const val PROJECT_SAMPLES_DEMO_ANDROID_VERSION_NAME = "universal"
}
