/*
 * Lets MetisEngine rewrite text-intent beans and outgoing activity intents in the hooked package.
 * Hooks on TextIntent.invoke and on SchemeData/WebData.parseIntent hand the affected bean to
 * MetisEngine.rewriteBean after the original code runs, while the hooks on
 * ContextImpl.startActivity hand the Intent argument to MetisEngine.rewriteIntent before the
 * launch proceeds. Each install is wrapped in runCatching, so a class or method that cannot be
 * found only logs a warning and the remaining hooks are still attempted.
 */
package com.elrino.luckytool.hook.scopes.metis

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.torsazo.kavaref.KavaRef.Companion.resolve
import com.torsazo.yukihookapi.extension.kavaref.intercept
import com.torsazo.yukihookapi.extension.kavaref.toClass
import com.torsazo.yukihookapi.hook.entity.YukiBaseHooker
import com.torsazo.yukihookapi.hook.param.PackageParam

object MetisTextIntentHook : YukiBaseHooker() {

    private const val TEXT_INTENT = "com.oplus.textintent.distribution.bean.TextIntent"
    private const val SCHEME_DATA = "com.oplus.textintent.distribution.bean.SchemeData"
    private const val WEB_DATA = "com.oplus.textintent.distribution.bean.WebData"
    private const val CONTEXT_IMPL = "android.app.ContextImpl"

    override fun onHook() {
        hookTextIntent(this)
        hookParseIntent(this, SCHEME_DATA, "SchemeData.parseIntent")
        hookParseIntent(this, WEB_DATA, "WebData.parseIntent")
        hookContextImpl(this)
    }

    /**
     * 在 TextIntent.invoke(Context) 返回后，改写执行它的那个实例。
     */
    private fun hookTextIntent(param: PackageParam) {
        runCatching {
            TEXT_INTENT.toClass().resolve().firstMethod {
                name = "invoke"
                parameters(Context::class)
            }.intercept {
                // The instance is captured before proceed so that, once the original returns, the
                // same object invoke ran on is rewritten; a null instance skips the rewrite.
                val self = instanceOrNull
                val result = proceed()
                self?.let { MetisEngine.rewriteBean(param, it) }
                // The original return value is passed back untouched; only the receiver is
                // rewritten.
                result
            }
        }.onFailure { MetisLog.warn("TextIntent.invoke", "hook 安装失败: $it") }
    }

    /**
     * Shared by SchemeData and WebData; from only labels the warning, and the bean rewritten is
     * the value parseIntent returned, handed to rewriteBean before it goes back to the caller.
     */
    private fun hookParseIntent(
        param: PackageParam,
        className: String,
        from: String
    ) {
        runCatching {
            className.toClass().resolve().firstMethod {
                name = "parseIntent"
                parameters(Context::class)
            }.intercept {
                proceed().also { MetisEngine.rewriteBean(param, it) }
            }
        }.onFailure { MetisLog.warn(from, "hook 安装失败: $it") }
    }

    /**
     * 在 ContextImpl.startActivity 执行前改写传入的 Intent。
     */
    private fun hookContextImpl(param: PackageParam) {
        runCatching {
            CONTEXT_IMPL.toClass().resolve().apply {
                firstMethod {
                    name = "startActivity"
                    parameters(Intent::class)
                }.intercept {
                    // The argument is never replaced, so a rewrite must change this Intent object
                    // itself; as? turns a non-Intent argument into null, and the call runs before
                    // proceed so the launch sees the change.
                    MetisEngine.rewriteIntent(param, arg(0) as? Intent)
                    proceed()
                }
                // Both overloads sit in one runCatching, so if the single-Intent lookup throws,
                // this Bundle overload is not hooked either.
                firstMethod {
                    name = "startActivity"
                    parameters(Intent::class, Bundle::class)
                }.intercept {
                    MetisEngine.rewriteIntent(param, arg(0) as? Intent)
                    proceed()
                }
            }
        }.onFailure { MetisLog.warn("ContextImpl.startActivity", "hook 安装失败: $it") }
    }
}
