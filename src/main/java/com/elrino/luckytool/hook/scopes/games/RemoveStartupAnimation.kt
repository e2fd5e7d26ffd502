/*
 * Removes a startup animation through two independent hooks. One sets the duration of a specific
 * 500 ms translationX ObjectAnimator to zero. The other finds a coroutine lambda class by DexKit
 * string search and intercepts its invokeSuspend, so the lambda's body is skipped. A failed lookup
 * only logs an error and leaves the other hook active.
 */
package com.elrino.luckytool.hook.scopes.games

import android.animation.ObjectAnimator
import android.animation.ValueAnimator

import com.torsazo.kavaref.KavaRef.Companion.resolve
import com.torsazo.yukihookapi.extension.kavaref.hook
import com.torsazo.yukihookapi.extension.kavaref.toClass
import com.torsazo.yukihookapi.hook.entity.YukiBaseHooker
import com.torsazo.yukihookapi.hook.log.YLog
import com.elrino.luckytool.utils.DexkitUtils

import org.luckypray.dexkit.DexKitBridge
import org.luckypray.dexkit.result.ClassData

class RemoveStartupAnimation(val dexKitBridge: DexKitBridge) : YukiBaseHooker() {

    private companion object {
        const val INVOKE_SUSPEND = "invokeSuspend"
        const val SUSPEND_LAMBDA = "kotlin.coroutines.jvm.internal.SuspendLambda"
    }

    override fun onHook() {
        ObjectAnimator::class.resolve().method {
            name = "setDuration"
        }.build().firstOrNull().let {
            // Falls back to ValueAnimator's setDuration if the ObjectAnimator lookup finds
            // nothing; the cast below still limits the hook's effect to ObjectAnimator instances.
            it ?: ValueAnimator::class.resolve().method {
                name = "setDuration"
            }.build().firstOrNull()
        }?.let {
            it.hook {
                before {
                    val animator = instance as? ObjectAnimator ?: return@before
                    // All three filters must match before the argument is rewritten. For example,
                    // a 300 ms translationX animation on that view keeps its duration, and only
                    // exactly 500L becomes 0.
                    if (firstArg().long() != 500L) return@before
                    if (animator.propertyName != "translationX") return@before
                    if (animator.target?.javaClass?.name != "business.secondarypanel.view.GameOptimizedNewView") return@before
                    firstArg().set(0L)
                }
            }
        } ?: YLog.error("RemoveStartupAnimation -> setDuration is null")

        val startupLambda = findStartupAnimationLambda()
        if (startupLambda != null) {
            runCatching {
                // runCatching also covers class loading by toClass, so a class that cannot be
                // loaded is logged and gives null instead of throwing.
                startupLambda.name.toClass().resolve().method {
                    name = INVOKE_SUSPEND
                    parameters(Any::class)
                }.build().firstOrNull()
            }.onFailure {
                YLog.error("RemoveStartupAnimation -> load ${startupLambda.name} failed", it)
            }.getOrNull()?.hook {
                intercept()
            } ?: YLog.error("RemoveStartupAnimation -> ${startupLambda.name}#invokeSuspend is null")
        } else {
            YLog.error("RemoveStartupAnimation -> StartupAnimationFeature lambda is null")
        }

    }

    /** Searches each marker string, first requiring a SuspendLambda superclass, then without it. */
    private fun findStartupAnimationLambda(): ClassData? {
        listOf("GameSpaceFloatWindow", "hyperBoostStart").forEach { marker ->
            listOf(true, false).forEach { requireSuspendLambda ->
                dexKitBridge.findClass {
                    matcher {
                        usingStrings(marker)
                        if (requireSuspendLambda) superClass = SUSPEND_LAMBDA
                        methods {
                            add {
                                name = INVOKE_SUSPEND
                                paramCount(1)
                            }
                        }
                    }
                }.also {
                    DexkitUtils.checkDataList(it, "RemoveStartupAnimation find StartupAnimationFeature ($marker)")
                }.firstOrNull()?.let {
                    // Returns from the whole function on the first hit, so both variants for one
                    // marker are tried before the next marker. A GameSpaceFloatWindow match
                    // without the SuspendLambda superclass therefore wins over any hyperBoostStart
                    // match.
                    return it
                }
            }
        }
        return null
    }


}
