package com.elrino.luckytool.hook

import android.content.pm.ApplicationInfo
import android.os.Looper
import com.elrino.luckytool.BuildConfig
import io.github.libxposed.api.XposedInterface
import io.github.libxposed.api.XposedModule
import io.github.libxposed.host.HostProcess
import io.github.libxposed.host.XposedHost
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/**
 * One hooked process of the libxposed stand-in running `hook.Entry`, with its own copy of the
 * module's classes (as a framework gives each process). The hooked app's class loader has the
 * framework's classes and, when [fakes] is set, the tests' fake app classes; none of the real app's.
 */
internal class ModuleProcess(val processName: String, private val fakes: Boolean = true) {

    val loader: ClassLoader = ModuleClassLoader(ModuleProcess::class.java.classLoader!!)

    val host: HostProcess

    init {
        ShadowApplication.setProcessName(processName)
        host = XposedHost.loadModule(processName, moduleInfo) {
            loader.loadClass("com.elrino.luckytool.hook.Entry").getDeclaredConstructor().newInstance() as XposedModule
        }
        running += host
    }

    /** The package load ("android": the system server load), then the main looper runs. */
    fun load(packageName: String): ModuleProcess = apply {
        val testLoader = ModuleProcess::class.java.classLoader!!
        val hostLoader = if (fakes) testLoader else object : ClassLoader(testLoader) {
            override fun loadClass(name: String, resolve: Boolean): Class<*> =
                if (FAKE_PACKAGES.any(name::startsWith)) throw ClassNotFoundException(name) else super.loadClass(name, resolve)
        }
        if (packageName == "android") host.startSystemServer(hostLoader)
        else host.loadPackage(packageName, ApplicationInfo().apply {
            this.packageName = packageName
            processName = packageName
            sourceDir = "/data/app/$packageName/base.apk"
        }, hostLoader)
        idle()
    }

    /** The hooks this process installed, read from the stand-in's hook table. */
    @Suppress("UNCHECKED_CAST")
    fun hooks(): List<XposedInterface.HookHandle> {
        val table = Class.forName("io.github.libxposed.host.HookTable")
        val ownedByProcess = table.declaredMethods.first { it.name.startsWith("ownedByProcess") }
        return ownedByProcess.invoke(table.getField("INSTANCE").get(null), host) as List<XposedInterface.HookHandle>
    }

    /** The hooked members as "Class#member". */
    fun hooked(): List<String> = hooks().map { "${it.executable.declaringClass.name}#${it.executable.name}" }

    /** The module class [name] of this process. */
    fun moduleClass(name: String): Class<*> = loader.loadClass(name)

    companion object {
        /** Where the tests' fake app classes live (src/test/java). */
        private val FAKE_PACKAGES = listOf("com.heytap.", "com.nearme.", "com.android.systemui.", "com.android.server.wm.")

        private val running = ArrayList<HostProcess>()

        /** Ends every process made so far (their hooks go with them) and the module app's connection. */
        fun exitAll() {
            running.forEach(XposedHost::exit)
            running.clear()
            XposedHost.disconnectService()
        }

        val moduleInfo = ApplicationInfo().apply {
            packageName = BuildConfig.APPLICATION_ID
            sourceDir = "/data/app/${BuildConfig.APPLICATION_ID}/base.apk"
        }

        fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        /** The log lines ("TAG: message") so far. */
        fun logs(): List<String> = ShadowLog.getLogs().map { "${it.tag}: ${it.msg}" }
    }
}

/** Loads com.elrino.luckytool and com.torsazo classes itself; everything else from [parent]. */
internal class ModuleClassLoader(parent: ClassLoader) : ClassLoader(parent) {
    override fun loadClass(name: String, resolve: Boolean): Class<*> = synchronized(getClassLoadingLock(name)) {
        if (!name.startsWith("com.elrino.luckytool.") && !name.startsWith("com.torsazo.")) return super.loadClass(name, resolve)
        findLoadedClass(name) ?: parent.getResourceAsStream(name.replace('.', '/') + ".class")
            ?.use { it.readBytes() }
            ?.let { defineClass(name, it, 0, it.size) }
            ?: throw ClassNotFoundException(name)
    }
}
