/*
 * Holds compile-time constants naming the project, its Android SDK levels, its lint module and its
 * sample apps.
 */
package com.torsazo.kavaref.android.generated

/**
 * Auto-generated project properties.
 *
 * 自动生成的项目 Properties。
 */
object KavaRefProperties {
    /**
     * Because each value is a const val, Kotlin inlines it at every use site, so code reading
     * these must be recompiled after any change.
     */
    const val PROJECT_NAME = "KavaRef"
    const val PROJECT_URL = "https://github.com/TorsaZo/KavaRef"
    const val PROJECT_GROUP_NAME = "com.torsazo.kavaref"
    const val PROJECT_ANDROID_MIN_SDK = 21
    const val PROJECT_ANDROID_TARGET_SDK = 37
    const val PROJECT_ANDROID_COMPILE_SDK = 37
    const val PROJECT_KAVAREF_BOM_VERSION = "1.1.1"
    const val PROJECT_KAVAREF_ANDROID_NAMESPACE = "com.torsazo.kavaref.android"
    const val PROJECT_KAVAREF_ANDROID_LINT_NAMESPACE = "com.torsazo.kavaref.android.lint"
    /**
     * This ends with the same version text as PROJECT_KAVAREF_BOM_VERSION, but the two are
     * separate literals and must be kept equal by hand.
     */
    const val PROJECT_KAVAREF_ANDROID_LINT_IDENTIFIER = "com.torsazo.kavaref:kavaref-android:1.1.1"
    const val PROJECT_KAVAREF_ANDROID_LINT_MIN_API = 9
    /**
     * This class name lies inside the package given by PROJECT_KAVAREF_ANDROID_LINT_NAMESPACE.
     */
    const val PROJECT_KAVAREF_ANDROID_LINT_REGISTRY_V2_CLASS = "com.torsazo.kavaref.android.lint.KavaRefIssueRegistry"
    const val PROJECT_SAMPLES_DEMO_ANDROID_PACKAGE_NAME = "com.torsazo.kavaref.demo"
    const val PROJECT_SAMPLES_DEMO_ANDROID_VERSION_CODE = 1
    const val PROJECT_SAMPLES_DEMO_ANDROID_VERSION_NAME = "universal"
    const val PROJECT_SAMPLES_DEMO_JVM_GROUP_NAME = "com.torsazo.kavaref.demo"
    const val PROJECT_SAMPLES_DEMO_JVM_VERSION = "universal"
}
