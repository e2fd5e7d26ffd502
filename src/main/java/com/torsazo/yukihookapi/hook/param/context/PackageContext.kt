/*
 * Describes the app a hook is injected into (entry type, package, process names, class loader and
 * app info) and tracks which context is being declared on the current thread. The companion object
 * builds instances from an Android Context and converts them to and from an eight-slot array.
 * Decoding relies on the same slot order that encoding writes. Calls to declare may nest, and each
 * call restores the outer context when it ends.
 */
package com.torsazo.yukihookapi.hook.param.context

import android.content.Context
import android.content.pm.ApplicationInfo
import com.torsazo.yukihookapi.hook.factory.getProcessName
import com.torsazo.yukihookapi.hook.xposed.bridge.type.HookEntryType
import com.torsazo.yukihookapi.runtime.state.ModuleStateSpec

/**
 * Hook 被注入的应用上下文
 * @param type 注入类型 - 该应用即将被如何注入
 * @param packageName 包名
 * @param processName 进程名称
 * @param mainProcessName 主进程名称
 * @param isFirstApplication 是否为第一个应用
 * @param classLoader 应用的 ClassLoader
 * @param appInfo Application 应用资料
 * @param packageNameForMatching 用于匹配的包名
 */
data class PackageContext(
    val type: HookEntryType,
    val packageName: String,
    val processName: String,
    val mainProcessName: String = packageName.trim(),
    val isFirstApplication: Boolean,
    val classLoader: ClassLoader,
    val appInfo: ApplicationInfo? = null,
    val packageNameForMatching: String? = packageName
) {

    /**
     * Joins the type's string form and the package name with a colon, so two contexts that differ
     * only in process or class loader share the same id and cannot be told apart by isDeclaring.
     */
    val id = "$type:$packageName"

    /**
     * True only while some declare block on this thread is running for a context with an equal id.
     */
    fun isDeclaring(): Boolean = declaringEntry.get() == id

    fun <T> declare(block: () -> T): T {
        // The outer value is saved so that nested declare calls can hand control back to it.
        val previous = declaringEntry.get()
        declaringEntry.set(id)
        return try {
            block()
        } finally {
            // This runs even when the block throws. For example, when context A declares inside
            // context B, B's id comes back afterward. When there was no outer value, removing the
            // entry leaves nothing behind on a reused thread.
            if (previous == null) declaringEntry.remove() else declaringEntry.set(previous)
        }
    }

    /**
     * The comparison is exact and case-sensitive, and it is false whenever packageNameForMatching
     * is null.
     */
    fun matchesPackage(name: String): Boolean = packageNameForMatching == name

    /**
     * from falls back to the package name when the app has no process name, and marks only PACKAGE
     * entries as the first application.
     */
    companion object : ModuleStateSpec<PackageContext> {

        /**
         * Holds the id of the innermost active declare for each thread, and is shared by every
         * instance.
         */
        private val declaringEntry = ThreadLocal<String>()

        /**
         * 创建 [PackageContext]
         * @param context 所在 [Context]
         * @param type 注入类型 - 默认为普通应用
         * @return [PackageContext]
         */
        fun from(context: Context, type: HookEntryType = HookEntryType.PACKAGE) = PackageContext(
            type = type,
            packageName = context.packageName,
            processName = context.getProcessName(),
            mainProcessName = context.applicationInfo.processName ?: context.packageName,
            isFirstApplication = type == HookEntryType.PACKAGE,
            classLoader = context.classLoader,
            appInfo = context.applicationInfo
        )

        //: 序列化实现
        override fun encode(state: PackageContext): Array<Any?> = arrayOf(
            //? 注入类型的名称
            state.type.name,
            //? 包名
            state.packageName,
            //? 当前进程名称
            state.processName,
            //? 主进程名称
            state.mainProcessName,
            //? 是否为第一个应用
            state.isFirstApplication,
            //? 应用的 ClassLoader
            state.classLoader,
            //? Application 应用资料
            state.appInfo,
            //? 用于匹配的包名
            state.packageNameForMatching
        )

        //: 反序列化实现
        override fun decode(encoded: Any?): PackageContext {
            //? 执行初始操作
            val encodedArray = (encoded as? Array<*>) ?: error("Missing package context state.")
            // Checking the size first turns a short or long array into a clear error. A mismatched
            // type in slots 0 to 5 still throws on cast, while slots 6 and 7 quietly become null.
            if (encodedArray.size != 8)
                error("Invalid package context state: expected 8 values, but got ${encodedArray.size}")
            //? 获取注入类型的名称
            val type = HookEntryType.valueOf(encodedArray[0] as String)
            //? 获取包名
            val packageName = encodedArray[1] as String
            //? 获取当前进程名称
            val processName = encodedArray[2] as String
            //? 获取主进程名称
            val mainProcessName = encodedArray[3] as String
            //? 获取是否为第一个应用
            val isFirstApplication = encodedArray[4] as Boolean
            //? 获取应用的 ClassLoader
            val classLoader = encodedArray[5] as ClassLoader
            //? 获取 Application 应用资料
            val appInfo = encodedArray[6] as? ApplicationInfo
            //? 获取用于匹配的包名
            val packageNameForMatching = encodedArray[7] as? String
            //? 返回对象
            return PackageContext(
                type = type,
                packageName = packageName,
                processName = processName,
                mainProcessName = mainProcessName,
                isFirstApplication = isFirstApplication,
                classLoader = classLoader,
                appInfo = appInfo,
                packageNameForMatching = packageNameForMatching
            )
        }
    }
}
