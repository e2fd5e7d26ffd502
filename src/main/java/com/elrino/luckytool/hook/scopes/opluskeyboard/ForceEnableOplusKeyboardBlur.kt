/*
 * Forces background blur on in an Oplus keyboard by hooking its code at load time. onHook reads a
 * radius preference and uses DexKit to find a no-arg boolean gate method, either directly by a
 * string or through its call to the day/night getter. It then forces every matching boolean method
 * of the gate's class and the material-blur setting method to return true. It also answers
 * Settings integer lookups for two blur keys and rewrites positive blur radii. The three mutable
 * fields only limit repeated logging.
 */
package com.elrino.luckytool.hook.scopes.opluskeyboard

import com.torsazo.kavaref.KavaRef.Companion.resolve
import com.torsazo.yukihookapi.extension.kavaref.hook
import com.torsazo.yukihookapi.extension.kavaref.hookAll
import com.torsazo.yukihookapi.extension.kavaref.interceptAll
import com.torsazo.yukihookapi.extension.kavaref.toClass
import com.torsazo.yukihookapi.hook.entity.YukiBaseHooker
import com.torsazo.yukihookapi.hook.log.YLog
import com.elrino.luckytool.utils.DexkitUtils.checkDataList
import org.luckypray.dexkit.DexKitBridge

class ForceEnableOplusKeyboardBlur(private val dexKitBridge: DexKitBridge) : YukiBaseHooker() {
    /**
     * Shared by all intercepted gate methods, so only the first call to any of them is logged.
     */
    private var gateHit = false

    override fun onHook() {
        // Read once per onHook and captured by the setBlurRadius hook, so a changed preference
        // applies only when the hooks are set up again; 150 when unset.
        val blurRadius =
            preferences("ModulePrefs").getInt("oplus_keyboard_blur_radius", DEFAULT_BLUR_RADIUS)

        // An empty result sends control to the fallback search below instead of failing.
        val oldGate = dexKitBridge.findMethod {
            matcher {
                paramCount(0)
                returnType(Boolean::class.java)
                usingStrings("key_day_night_mode")
            }
        }
        YLog.info(
            "ForceEnableOplusKeyboardBlur: oldGate size = ${oldGate.size}",
            tag = "LuckyTool"
        )

        val gateClass = if (oldGate.isNotEmpty()) {
            // single() throws unless exactly one match remains.
            oldGate.checkDataList("ForceEnableOplusKeyboardBlur Gate").single().className
        } else {
            // No direct match: find the gate through its call to the day/night mode getter
            val dayNightMethod = dexKitBridge.findMethod {
                matcher {
                    paramCount(0)
                    usingStrings("key_day_night_mode")
                }
            }.checkDataList("ForceEnableOplusKeyboardBlur DayNightMode").single()

            // The gate is the no-arg boolean method that invokes the day/night getter, matched by
            // both its name and declaring class.
            dexKitBridge.findMethod {
                matcher {
                    paramCount(0)
                    returnType(Boolean::class.java)
                    addInvoke {
                        paramCount(0)
                        name(dayNightMethod.methodName)
                        declaredClass(dayNightMethod.className)
                    }
                }
            }.checkDataList("ForceEnableOplusKeyboardBlur Gate").single().className
        }
        YLog.info("ForceEnableOplusKeyboardBlur: gateClass = $gateClass", tag = "LuckyTool")

        // Only the class name is kept, so the hook covers every no-arg boolean method the resolver
        // matches in that class, not just the found one.
        gateClass.toClass().resolve()
            .method {
                emptyParameters()
                returnType = Boolean::class
            }
            .interceptAll {
                if (!gateHit) {
                    gateHit = true
                    YLog.info(
                        "ForceEnableOplusKeyboardBlur: gate ${method.name} hit",
                        tag = "LuckyTool"
                    )
                }
                // Returning true makes each of these methods report the gate as open.
                true
            }

        // A method must reference both strings to match.
        val materialBlurSetting = dexKitBridge.findMethod {
            matcher {
                paramCount(0)
                returnType(Boolean::class.java)
                usingStrings(SYSTEM_MATERIAL_BLUR, "SettingsPrefs")
            }
        }.checkDataList("ForceEnableOplusKeyboardBlur MaterialBlurSetting").single()
        YLog.info("ForceEnableOplusKeyboardBlur: materialBlurSetting = $materialBlurSetting", tag = "LuckyTool")
        materialBlurSetting.className.toClass().resolve().method {
            name = materialBlurSetting.methodName
            emptyParameters()
        }.first().hook {
            // The method's result is replaced with true.
            intercept(true)
        }

        // Lookups of the material blur key report 1, enabled.
        hookSettingGetInt("android.provider.Settings\$System", SYSTEM_MATERIAL_BLUR, 1)
        // Lookups of the disable key report 0, so window blurs are not disabled.
        hookSettingGetInt("android.provider.Settings\$Global", DISABLE_WINDOW_BLURS, 0)

        val viewRootManager = "com.oplus.view.ViewRootManager".toClass().resolve()
        viewRootManager
            .method {
                name = "setBlurRadius"
            }
            .first().hook {
                before {
                    // A non-Int first argument leaves the call untouched.
                    val radius = args[0] as? Int ?: return@before
                    if (radius != lastLoggedRadius) {
                        lastLoggedRadius = radius
                        YLog.info("ForceEnableOplusKeyboardBlur: setBlurRadius $radius", tag = "LuckyTool")
                    }
                    // Zero and negative radii pass through so blur can still be turned off; with a
                    // preference of 150, a call with 60 becomes 150 and a call with 0 stays 0.
                    if (radius > 0 && radius != blurRadius) {
                        args[0] = blurRadius
                    }
                }
            }

        // first() throws if no method matches; catching it here keeps that from stopping the hooks
        // already set.
        runCatching {
            viewRootManager
                .method {
                    name = "getBackgroundBlurDrawable"
                }
                .first().hook {
                    after {
                        val drawable = result
                        if (!loggedDrawable) {
                            loggedDrawable = true
                            YLog.info(
                                "ForceEnableOplusKeyboardBlur: blur drawable = $drawable",
                                tag = "LuckyTool"
                            )
                        }
                    }
                }
        }.onFailure {
            YLog.warn(
                "ForceEnableOplusKeyboardBlur: hook drawable failed: $it",
                tag = "LuckyTool"
            )
        }
    }

    /**
     * Hooks all overloads of getInt and getIntForUser; index 1 holds the setting name after the
     * ContentResolver. Setting result in before skips the real lookup, and any failure for the
     * class is logged rather than thrown.
     */
    private fun hookSettingGetInt(className: String, key: String, value: Int) {
        runCatching {
            className.toClass().resolve().apply {
                method {
                    name = "getInt"
                }.hookAll {
                    before {
                        if (args.size > 1 && args[1] == key) {
                            result = value
                        }
                    }
                }

                method {
                    name = "getIntForUser"
                }.hookAll {
                    before {
                        if (args.size > 1 && args[1] == key) {
                            result = value
                        }
                    }
                }
            }
        }.onFailure {
            YLog.warn(
                "ForceEnableOplusKeyboardBlur: hook $className failed: $it",
                tag = "LuckyTool"
            )
        }
    }

    companion object {
        private const val SYSTEM_MATERIAL_BLUR = "system_material_blur_enable"
        private const val DISABLE_WINDOW_BLURS = "disable_window_blurs"
        private const val DEFAULT_BLUR_RADIUS = 150
    }

    private var loggedDrawable = false
    /**
     * Int.MIN_VALUE as the start value ensures the first radius seen is logged.
     */
    private var lastLoggedRadius = Int.MIN_VALUE
}
