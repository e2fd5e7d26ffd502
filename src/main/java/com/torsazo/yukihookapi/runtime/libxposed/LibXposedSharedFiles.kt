package com.torsazo.yukihookapi.runtime.libxposed

import android.os.ParcelFileDescriptor
import com.torsazo.yukihookapi.runtime.bridge.SharedFilesBridge
import io.github.libxposed.api.XposedInterface

/** Exposes libxposed module and host remote files through one bridge contract. */
internal object LibXposedSharedFiles {

    /** Open the module configuration or host remote-file facade for one library flavor. */
    fun open(hostEnvironment: Boolean): SharedFilesBridge =
        if (hostEnvironment) Host.requireAttached() else Module

    /** Attach the current libxposed host callback endpoint. */
    fun attach(api: XposedInterface) {
        // Host is one shared object, so each attach replaces the endpoint used by every later
        // open(true).
        Host.attach(api)
    }

    /** Provides host access to files published by the module process. */
    private object Host : SharedFilesBridge {

        /** Record the host callback endpoint for this hook. */
        private var xposedApi: XposedInterface? = null

        /** Resolve the active host endpoint. */
        private val api get() = xposedApi ?: error("libxposed API host remote files are unavailable.")

        /** Bind the current host endpoint. */
        fun attach(api: XposedInterface) {
            // The last attach wins. Nothing clears it, so the endpoint stays until another attach
            // replaces it.
            xposedApi = api
        }

        /** Validate the host endpoint before exposing the facade. */
        fun requireAttached(): SharedFilesBridge {
            // Reading api throws when nothing is attached, so open(true) fails at once rather than
            // at the first list or open call.
            api
            // Always returns the same Host singleton.
            return this
        }

        /** Read availability from the active libxposed host capability bit. */
        override val isAvailable: Boolean
            get() = xposedApi?.let { (it.frameworkProperties and XposedInterface.PROP_CAP_REMOTE) != 0L } == true

        /** Host-exposed files are consumable but not publishable through this facade. */
        override val isWritable: Boolean
            get() = false

        /** List files exposed by the module process. */
        override fun list(): List<String> = api.listRemoteFiles().toList()

        /** Open a file provided by the module process. */
        override fun open(name: String): ParcelFileDescriptor = api.openRemoteFile(name)

        /** Report that host code cannot delete module-provided files. */
        override fun delete(name: String): Boolean = throw UnsupportedOperationException(
            "delete is not supported in the host."
        )
    }

    /** Provides module access to framework-managed module configuration files. */
    private object Module : SharedFilesBridge {

        /** Check availability through the active libxposed module-config service. */
        override val isAvailable: Boolean get() = LibXposedService.isRemoteFileAccessAvailable()

        /** Module configuration files are writable through the framework service. */
        override val isWritable: Boolean get() = isAvailable

        /** List files exposed to the module process. */
        override fun list(): List<String> = LibXposedService.listRemoteFiles()

        /** Open a file from the framework-managed module configuration directory. */
        override fun open(name: String): ParcelFileDescriptor = LibXposedService.openRemoteFile(name)

        /** Delete a file through the framework-managed module configuration service. */
        override fun delete(name: String): Boolean = LibXposedService.deleteRemoteFile(name)
    }
}
