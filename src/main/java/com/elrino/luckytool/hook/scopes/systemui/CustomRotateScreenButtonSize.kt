/*
 * Shrinks the floating rotate-screen button in SystemUI to a percentage from 50 to 100 of its
 * normal diameter. DexKit first locates the method that builds the button's window LayoutParams,
 * then the same class's method that reads a dimension resource and applies layout params. It then
 * locates the button View field, the button's int setter and the int field that setter writes. One
 * hook records each view's unscaled diameter after the dimension method runs. A second hook
 * rescales the view and its window after the build method returns, using that recorded value.
 */
package com.elrino.luckytool.hook.scopes.systemui

import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.torsazo.kavaref.extension.isSubclassOf
import com.torsazo.kavaref.extension.loadClassOrNull
import com.torsazo.kavaref.extension.makeAccessible
import com.torsazo.yukihookapi.hook.entity.YukiBaseHooker
import com.torsazo.yukihookapi.hook.log.YLog
import com.elrino.luckytool.utils.DexkitUtils
import java.util.WeakHashMap
import kotlin.math.roundToInt
import org.luckypray.dexkit.DexKitBridge

/**
 * SystemUI 横竖屏切换按钮大小。
 *
 * 按百分比缩放 FloatingRotationButton 悬浮按钮的直径。
 */
class CustomRotateScreenButtonSize(val dexKitBridge: DexKitBridge) : YukiBaseHooker() {

    /**
     * Unscaled diameter per button view, shared by both hooks. Weak keys let a discarded view drop
     * its entry, and keeping the unscaled value stops repeated builds from shrinking the button
     * again and again.
     */
    private val originalDiameters = WeakHashMap<View, Int>()
    /**
     * Limits the "scaled" debug log to the first resize done by this hooker instance.
     */
    private var hasLoggedScaledSize = false

    override fun onHook() {
        val prefs = preferences("ModulePrefs")
        // A stored value outside 50 to 100 is clamped into range, and 100 means no change, so no
        // hooks are installed at all.
        val buttonPercent = prefs.getInt("custom_rotate_screen_button_size", 100)
            .coerceIn(50, 100)
        if (buttonPercent == 100) return

        val classLoader = hostClassLoader ?: return

        // 1. 找到构造 FloatingRotationButton 窗口 LayoutParams 的方法。
        val layoutMethodData = with(DexkitUtils) {
            // Every lookup below ends with singleOrNull, so zero or several matches stop the setup
            // and leave SystemUI untouched.
            dexKitBridge.findMethod {
                matcher {
                    paramCount(0)
                    returnType(WindowManager.LayoutParams::class.java)
                    usingStrings("FloatingRotationButton")
                    addInvoke {
                        name("setTitle")
                        paramTypes(CharSequence::class.java)
                    }
                    addInvoke {
                        name("getRotation")
                        paramCount(0)
                        returnType(Int::class.java)
                    }
                }
            }.checkDataList("CustomRotateScreenButtonSize layoutMethod")
        }.singleOrNull() ?: return

        // 2. 在该类中找到读取尺寸资源并把结果写入 LayoutParams 的方法。
        val layoutClassData = dexKitBridge.getClassData(layoutMethodData.className) ?: return
        val dimensionMethod = with(DexkitUtils) {
            layoutClassData.findMethod {
                matcher {
                    paramCount(0)
                    returnType(Void.TYPE)
                    addInvoke {
                        name("getDimensionPixelSize")
                        paramTypes(Int::class.java)
                        returnType(Int::class.java)
                    }
                    addInvoke {
                        name("setLayoutParams")
                        paramTypes(ViewGroup.LayoutParams::class.java)
                    }
                }
            }.checkDataList("CustomRotateScreenButtonSize dimensionMethod")
        }.singleOrNull() ?: return

        // 3. 找到按钮 View 字段，以及按钮类中的直径 setter 与直径字段。
        val fields = with(DexkitUtils) {
            // Fields read by both the build method and the dimension method, which narrows the
            // search to the class's shared state.
            layoutClassData.findField {
                matcher {
                    addReadMethod { descriptor(layoutMethodData.descriptor) }
                    addReadMethod { descriptor(dimensionMethod.descriptor) }
                }
            }.checkDataList("CustomRotateScreenButtonSize buttonFields", false)
        }
        // Only a field whose type loads and extends View counts. If no field or more than one
        // field fits, nothing is hooked.
        val buttonField = fields.singleOrNull { field ->
            classLoader.loadClassOrNull(field.typeName)?.isSubclassOf(View::class.java) == true
        } ?: return

        val buttonClassData = dexKitBridge.getClassData(buttonField.typeName) ?: return
        val setDiameterMethod = with(DexkitUtils) {
            buttonClassData.findMethod {
                matcher {
                    paramTypes(Int::class.java)
                    returnType(Void.TYPE)
                    addCall { descriptor(dimensionMethod.descriptor) }
                }
            }.checkDataList("CustomRotateScreenButtonSize diameterSetter")
        }.singleOrNull() ?: return

        val diameterField = with(DexkitUtils) {
            buttonClassData.findField {
                matcher {
                    type(Int::class.java)
                    // The int field that the diameter setter writes is the stored diameter read in
                    // step 5.
                    addWriteMethod { descriptor(setDiameterMethod.descriptor) }
                }
            }.checkDataList("CustomRotateScreenButtonSize diameterField")
        }.singleOrNull() ?: return

        // 4. 反射获取目标成员。
        val buildMethod = layoutMethodData.getMethodInstance(classLoader)
        val dimensionMethodInstance = dimensionMethod.getMethodInstance(classLoader)
        val diameterSetterMethod = setDiameterMethod.getMethodInstance(classLoader)
        val buttonFieldInstance = buttonField.getFieldInstance(classLoader).apply {
            makeAccessible()
        }
        val diameterFieldInstance = diameterField.getFieldInstance(classLoader).apply {
            makeAccessible()
        }

        // 5. Hook 尺寸读取方法：记录按钮的原始直径。
        dimensionMethodInstance.hook {
            after {
                val view = buttonFieldInstance.get(instance) as? View ?: return@after
                val currentDiameter = diameterFieldInstance.getInt(view)
                // Only positive values are recorded. Each new resource read overwrites the entry,
                // so the recorded diameter follows the resource rather than any earlier scaled
                // value.
                if (currentDiameter > 0) {
                    originalDiameters[view] = currentDiameter
                }
            }
        }

        // 6. Hook 布局构造方法：在构造结尾按 % 重新写入 View 的直径/宽高与窗口 LayoutParams。
        buildMethod.hook {
            after {
                val layoutParams = result as? WindowManager.LayoutParams ?: return@after
                val view = buttonFieldInstance.get(instance) as? View ?: return@after
                // The diameter recorded in step 5 comes first. If none was recorded, the view's
                // positive layout width is used and recorded, so a rebuild does not take the scaled
                // width as the original. With neither available, nothing is changed.
                val originalDiameter = originalDiameters[view]
                    ?: view.layoutParams?.width?.takeIf { it > 0 }?.also { originalDiameters[view] = it }
                    ?: return@after
                // Example: an original diameter of 120 at 75% gives 90.
                val scaledDiameter = scaledDiameter(originalDiameter, buttonPercent)
                val viewLayoutParams = view.layoutParams ?: return@after
                // A percent close to 100 can round back to the original size, and then the view
                // and window are left as built.
                if (scaledDiameter == originalDiameter) return@after

                diameterSetterMethod.invoke(view, scaledDiameter)
                viewLayoutParams.width = scaledDiameter
                viewLayoutParams.height = scaledDiameter
                // The changed params are assigned back to the view so the new width and height are
                // applied.
                view.layoutParams = viewLayoutParams
                // The window is changed by the same amount as the diameter, which keeps any space
                // around the button. Example: a window of 150 with a diameter going from 120 to 90
                // changes by -30, giving 120.
                layoutParams.width += scaledDiameter - originalDiameter
                layoutParams.height += scaledDiameter - originalDiameter
                if (!hasLoggedScaledSize) {
                    hasLoggedScaledSize = true
                    YLog.debug(
                        "CustomRotateScreenButtonSize scaled: $originalDiameter -> $scaledDiameter ($buttonPercent%)",
                        tag = "LuckyTool"
                    )
                }
            }
        }
        YLog.debug("CustomRotateScreenButtonSize hook success: $buttonPercent%", tag = "LuckyTool")
    }

    companion object {
        /**
         * Multiplies in float and rounds to the nearest int. Example: 99 at 50% is 49.5, which
         * rounds to 50. The result is never below 1, so a tiny or zero original still gives a
         * positive size.
         */
        fun scaledDiameter(originalDiameter: Int, buttonPercent: Int): Int {
            // The percent is clamped again here because this function can be called without going
            // through onHook.
            val safePercent = buttonPercent.coerceIn(50, 100)
            return (originalDiameter * safePercent / 100f).roundToInt().coerceAtLeast(1)
        }
    }

}
