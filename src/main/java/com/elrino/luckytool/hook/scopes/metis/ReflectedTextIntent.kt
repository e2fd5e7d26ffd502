/*
 * Reads and writes the package name, intent and text type of an arbitrary bean object through
 * reflection. of() wraps the bean with an Accessors set that is built once per runtime class and
 * then reused. Every getter returns null when its member is missing or the reflective call throws.
 * The package name is read or written through the accessor method first, with the packageName
 * field as the fallback.
 */
package com.elrino.luckytool.hook.scopes.metis

import java.lang.reflect.Field
import java.lang.reflect.Method
import java.util.concurrent.ConcurrentHashMap

/**
 * com.oplus.textintent 各数据类的统一反射访问器。
 *
 * 访问器方法与 packageName 字段都沿继承链向上查找，命中第一个声明它的类即绑定，
 * 查找结果按对象的实际类型缓存。
 */
class ReflectedTextIntent private constructor(
    private val bean: Any,
    private val accessors: Accessors
) {

    /**
     * A getter that returns a non-String or null, or that throws, falls through to the field, so a
     * bean with getPackageName() returning null still yields the field's value.
     */
    fun packageName(): String? {
        // 优先走访问器，取不到再读字段
        accessors.getPackageName?.let { m ->
            runCatching { m.invoke(bean) as? String }.getOrNull()?.let { return it }
        }
        accessors.packageNameField?.let { f ->
            return runCatching { f.get(bean) as? String }.getOrNull()
        }
        return null
    }

    /**
     * wrote is true only when a setter exists and its invoke did not throw; otherwise the field is
     * written, and nothing reports whether that succeeded.
     */
    fun setPackageName(value: String) {
        val wrote = accessors.setPackageName?.let { m ->
            runCatching { m.invoke(bean, value); true }
        }?.getOrDefault(false) == true

        if (!wrote) {
            accessors.packageNameField?.let { f ->
                runCatching { f.set(bean, value) }
            }
        }
    }

    /**
     * Returned as Any because the intent's type is not bound here.
     */
    fun intent(): Any? {
        accessors.getIntent?.let { m ->
            return runCatching { m.invoke(bean) }.getOrNull()
        }
        return null
    }

    /**
     * Any Number is narrowed with toInt, e.g. a Long 3 becomes 3; a non-number result becomes
     * null.
     */
    fun textType(): Int? {
        accessors.getTextType?.let { m ->
            return runCatching { (m.invoke(bean) as? Number)?.toInt() }.getOrNull()
        }
        return null
    }

    /**
     * Any member stays null when no class in the chain below Object declares it.
     */
    private class Accessors(
        val getPackageName: Method?,
        val setPackageName: Method?,
        val packageNameField: Field?,
        val getIntent: Method?,
        val getTextType: Method?
    )

    companion object {
        /**
         * Keyed by the concrete runtime class and shared by all wrappers.
         */
        private val ACCESSORS = ConcurrentHashMap<Class<*>, Accessors>()

        fun of(bean: Any?): ReflectedTextIntent? {
            bean ?: return null
            val type = bean.javaClass
            // Get-then-put is not atomic: concurrent first calls for one class may each build a
            // set, and since both find the same members, whichever is stored works.
            val accessors = ACCESSORS[type] ?: build(type).also { ACCESSORS[type] = it }
            return ReflectedTextIntent(bean, accessors)
        }

        private fun build(type: Class<*>): Accessors = Accessors(
            getPackageName = findMethod(type, "getPackageName"),
            setPackageName = findMethod(type, "setPackageName", String::class.java),
            packageNameField = findField(type, "packageName"),
            getIntent = findMethod(type, "getIntent"),
            getTextType = findMethod(type, "getTextType")
        )

        /**
         * Parameter types must match exactly; the first class found from the subclass upward wins,
         * and setAccessible lets private methods be called.
         */
        private fun findMethod(type: Class<*>?, name: String, vararg args: Class<*>): Method? {
            var cur: Class<*>? = type
            while (cur != null && cur != Any::class.java) {
                cur.runCatching { getDeclaredMethod(name, *args) }.getOrNull()
                    ?.also { it.isAccessible = true; return it }
                cur = cur.superclass
            }
            return null
        }

        /** 沿继承链向上找，绑定第一个声明该字段的类上的字段。 */
        private fun findField(type: Class<*>?, name: String): Field? {
            var cur: Class<*>? = type
            while (cur != null && cur != Any::class.java) {
                // Object is never searched, and a subclass field shadows a superclass field of the
                // same name.
                cur.runCatching { getDeclaredField(name) }.getOrNull()
                    ?.also { it.isAccessible = true; return it }
                cur = cur.superclass
            }
            return null
        }

    }
}
